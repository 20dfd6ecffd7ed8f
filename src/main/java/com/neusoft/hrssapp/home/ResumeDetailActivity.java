/*
 * Shows one resume record in a detail screen. onCreate takes an id from the serializable map
 * stored as "detailData" in the intent's "parameterBundle" extra. It then binds the sixteen label
 * fields in initView, shows a progress indicator and calls startDelayLanuch with a 500 ms delay
 * and the tag "initGetData". delayRunAction sends a query with the command "getqz" and that id
 * through httpRequestJobInfor. It copies the first returned row into the labels and dismisses the
 * indicator whether the load succeeds or fails.
 */
package com.neusoft.hrssapp.home;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类说明：人才招募 简历浏览页面
 */


public class ResumeDetailActivity extends BaseActivity {

    /**
     * Each label is bound in initView and filled from the row key that matches its middle part,
     * e.g. resume_xm_text from "xm".
     */
    TextView resume_xm_text;
    TextView resume_xb_text;
    TextView resume_mz_text;
    TextView resume_jg_text;
    TextView resume_csny_text;
    TextView resume_hyzk_text;
    TextView resume_xl_text;
    TextView resume_byxx_text;
    TextView resume_sxzy_text;
    TextView resume_bysj_text;
    TextView resume_ywsp_text;
    TextView resume_jz_text;
    TextView resume_xzqw_text;
    TextView resume_qzyx_text;
    TextView resume_zczg_text;
    TextView resume_grjj_text;

    /**
     * Runs the query in delayRunAction and returns the result rows as a list of maps.
     */
    HttpRequestJobInfor httpRequestJobInfor =new HttpRequestJobInfor();
    /**
     * Null until onCreate copies it from the incoming map; delayRunAction sends it as the "id"
     * parameter.
     */
    String Id=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment_resume);
        createTitle("个人简历");
        //获取参数的id！
        Bundle parameterBundle = this.getIntent().getBundleExtra("parameterBundle");
        // The caller must supply both the "parameterBundle" extra and its "detailData" map; if
        // either is absent, this line or the next throws a NullPointerException.
        HashMap<String, Object> lhashMap = (HashMap<String, Object>) parameterBundle
                .getSerializable("detailData");
        // The cast requires the "id" value to be a String or null; any other type throws a
        // ClassCastException.
        Id = (String) lhashMap.get("id");
        // Views are bound before the delayed load is scheduled, so delayRunAction always finds its
        // label fields set.
        initView();
        showProgressIndicator(TAG,"数据加载中...");
        // The indicator shown on the line above stays up until delayRunAction dismisses it.
        startDelayLanuch(500,"initGetData");
    }

    /**
     * Must run after setContentView, because findViewById searches the content view set there.
     */
    public void initView(){
        resume_xm_text= (TextView) findViewById(R.id.resume_xm_value);
        resume_xb_text= (TextView) findViewById(R.id.resume_xb_value);
        resume_mz_text= (TextView) findViewById(R.id.resume_mz_value);
        resume_jg_text= (TextView) findViewById(R.id.resume_jg_value);
        resume_csny_text= (TextView) findViewById(R.id.resume_csny_value);
        resume_hyzk_text= (TextView) findViewById(R.id.resume_hyzk_value);
        resume_xl_text= (TextView) findViewById(R.id.resume_xl_value);
        resume_byxx_text = (TextView) findViewById(R.id.resume_byxx_value);
        resume_sxzy_text= (TextView) findViewById(R.id.resume_sxzy_value);
        resume_bysj_text= (TextView) findViewById(R.id.resume_bysj_value);
        resume_ywsp_text = (TextView) findViewById(R.id.resume_ywsp_value);
        resume_jz_text= (TextView) findViewById(R.id.resume_jz_value);
        resume_xzqw_text= (TextView) findViewById(R.id.resume_xzqw_value);
        resume_qzyx_text= (TextView) findViewById(R.id.resume_qzyx_value);
        resume_zczg_text = (TextView) findViewById(R.id.resume_zczg_value);
        resume_grjj_text= (TextView) findViewById(R.id.resume_grjj_value);


    }


    /**
     * Builds the request {"cn":"getqz","id":Id} and fills the labels from the first row only. The
     * tag argument is never read, so any delayed launch runs this same query.
     */
    @Override
    protected void delayRunAction(String tag) {
        JSONObject paraJson = new JSONObject();
        try {
            paraJson.put("cn", "getqz");
            paraJson.put("id", Id);
            ArrayList<HashMap<String, Object>> resultList = httpRequestJobInfor.getQueryListHttpRequest(this, paraJson.toString());
            // A null or empty result leaves every label at its layout text and only dismisses the
            // indicator; rows after the first are ignored.
            if(resultList !=null && resultList.size()>0) {
                HashMap<String, Object> dwHashMap = resultList.get(0);
                // A null value becomes an empty string, so a missing key clears the label instead
                // of throwing on toString; e.g. a row without "xb" shows "" in resume_xb_text.
                resume_xm_text.setText(dwHashMap.get("xm")==null?"":dwHashMap.get("xm").toString());
                resume_xb_text.setText(dwHashMap.get("xb")==null?"":dwHashMap.get("xb").toString());
                resume_mz_text.setText(dwHashMap.get("mz")==null?"":dwHashMap.get("mz").toString());
                resume_jg_text.setText(dwHashMap.get("jg")==null?"":dwHashMap.get("jg").toString());
                resume_csny_text.setText(dwHashMap.get("csny")==null?"":dwHashMap.get("csny").toString());
                resume_hyzk_text.setText(dwHashMap.get("hyzk")==null?"":dwHashMap.get("hyzk").toString());
                resume_xl_text.setText(dwHashMap.get("xl")==null?"":dwHashMap.get("xl").toString());
                resume_jz_text.setText(dwHashMap.get("jz")==null?"":dwHashMap.get("jz").toString());
                resume_ywsp_text.setText(dwHashMap.get("ywsp")==null?"":dwHashMap.get("ywsp").toString());
                resume_xzqw_text.setText(dwHashMap.get("xzqw")==null?"":dwHashMap.get("xzqw").toString());
                resume_bysj_text.setText(dwHashMap.get("bysj")==null?"":dwHashMap.get("bysj").toString());
                resume_byxx_text.setText(dwHashMap.get("byxx")==null?"":dwHashMap.get("byxx").toString());
                resume_sxzy_text.setText(dwHashMap.get("sxzy")==null?"":dwHashMap.get("sxzy").toString());
                resume_qzyx_text.setText(dwHashMap.get("qzyx")==null?"":dwHashMap.get("qzyx").toString());
                resume_zczg_text.setText(dwHashMap.get("zczg")==null?"":dwHashMap.get("zczg").toString());
                resume_grjj_text.setText(dwHashMap.get("grjj")==null?"":dwHashMap.get("grjj").toString());
            }
            // Reached only when no exception is thrown. The catch block dismisses the
            // indicator on failure.
            this.dismissProgressIndicator(TAG);

        } catch (Exception e) {
            // Any exception raised while building the JSON, running the request or setting the
            // text ends up here. Labels set before the failure keep their new text, and a short
            // toast reports the load failure.
            e.printStackTrace();
            this.dismissProgressIndicator(TAG);
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

}
