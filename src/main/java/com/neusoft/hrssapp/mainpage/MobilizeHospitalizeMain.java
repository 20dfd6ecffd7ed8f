/*
 * Hub screen for the mobile medical services, which MineActivity1 opens once the medical binding
 * flag is set. All five buttons share the inherited click listener, and onClickEvent maps each
 * view id to a target activity. Four targets are started through SimpleActivityLaunchManager and
 * the family-member page through an explicit Intent.
 */
package com.neusoft.hrssapp.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.hospitalFee.HospitalFeeRegister;
import com.neusoft.hrssapp.registration.FamilyMemberMaintain;
import com.neusoft.hrssapp.registration.HospitalRegister;
import com.neusoft.hrssapp.registration.RegisterHistoryListsShow;
import com.neusoft.hrssapp.registration.ResetPayWithoutCardPwd;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

public class MobilizeHospitalizeMain extends BaseActivity {
	
	/**
	 * A plain constant, unlike the names in MineActivity1, which append a class string to stay
	 * unique.
	 */
	public static String MESSAGE_MOBILIZEHOSPITALIZE_MAIN = "MESSAGE_MOBILIZEHOSPITALIZE_MAIN";
	
	private Button Btn_register;
	private Button Btn_reservationLists_query;
	private Button Btn_hospitalfee;
	private Button Btn_familyMember_maintain;
	private Button Btn_resetPayWithoutCardPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilizehospitalize_main);
		createTitle("移动化就医");

		// initView must follow setContentView because it looks up the buttons in the inflated
		// layout.
		initView();

		addMessage(MESSAGE_MOBILIZEHOSPITALIZE_MAIN);
	}

	private void initView() {
		
		Btn_register=(Button)findViewById(R.id.Btn_register);
		Btn_register.setOnClickListener(onClickListener);
		
		Btn_reservationLists_query=(Button)findViewById(R.id.Btn_reservationLists_query);
		Btn_reservationLists_query.setOnClickListener(onClickListener);
		
		Btn_familyMember_maintain=(Button)findViewById(R.id.Btn_familyMember_maintain);
		Btn_familyMember_maintain.setOnClickListener(onClickListener);
		
		Btn_hospitalfee=(Button)findViewById(R.id.Btn_hospitalfee);
		Btn_hospitalfee.setOnClickListener(onClickListener);
		
		Btn_resetPayWithoutCardPwd=(Button)findViewById(R.id.Btn_resetPayWithoutCardPwd);
		Btn_resetPayWithoutCardPwd.setOnClickListener(onClickListener);
		
		
	}

	@Override
	protected void onClickEvent(View v) {
		// Calls the base handler first, then dispatches by id; ids not listed do nothing.
		super.onClickEvent(v);
		
		switch (v.getId()) {
		case R.id.Btn_register:
			SimpleActivityLaunchManager.getInstance().lanunch(HospitalRegister.class, null);			
			break;
		case R.id.Btn_reservationLists_query:
			SimpleActivityLaunchManager.getInstance().lanunch(RegisterHistoryListsShow.class, null);
			break;
		case R.id.Btn_hospitalfee:
			SimpleActivityLaunchManager.getInstance().lanunch(HospitalFeeRegister.class, null);
			break;
		case R.id.Btn_familyMember_maintain:
			// Only this target is started with startActivity and an explicit Intent on this
			// activity instead of the launch manager.
			Intent it =new Intent();
			it.setClass(this,FamilyMemberMaintain.class);
			startActivity(it);
			break;
		case R.id.Btn_resetPayWithoutCardPwd:
			SimpleActivityLaunchManager.getInstance().lanunch(ResetPayWithoutCardPwd.class, null);
			break;
		default:
			break;
		}
	}
}
