/*
 * Collects what a resident pension payment needs before it can go ahead: an insured place chosen
 * from a spinner, the insured person's name and an 18-character ID number. It then launches
 * XnbPayCommit with these values. onCreate shows a progress indicator and schedules the tag
 * getExceptionOrdersData, which delayRunAction routes to a first service request. When that
 * request succeeds it schedules getPayAreasData, which loads the place list into areaArrayList and
 * the spinner. The click handler maps the chosen spinner text back to that list to find the area
 * code and place status. The failure paths dismiss the indicator and call pop, most of them after
 * a toast or dialog.
 */
package com.neusoft.hrssapp.socialsecuritypay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 城乡居民养老保险缴费
 *
 */
public class XnbPay extends BaseActivity {

    // ~ Static fields/initializers
    // =============================================
    public static String MESSAGE_XNBPAY = "MESSAGE_XNBPAYQUERY".equals("") ? "" : "MESSAGE_XNBPAY";
    // ~ Instance fields
    // ========================================================

    private EditText aac003EditText;
    private EditText aac002EditText;
    private Button btn_goto_next;
    private Spinner aab034Spinner;
    /**
     * Area code of the chosen place, set in onClickEvent from the matching row's areacode and sent
     * on as aab034.
     */
    private String aab034_value;
    /**
     * Packet for the first service request; httpPacketsObject2 below is a separate packet for the
     * place-list request, so the settings of one never leak into the other.
     */
    private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
    private HttpPacketsObject httpPacketsObject2 = new HttpPacketsObject();
    /**
     * Decrypted place rows from the second request; each map is read for the keys areaname,
     * areacode, placestatus and placemsg.
     */
    private ArrayList<HashMap<String, Object>> areaArrayList;
    /**
     * Spinner labels: index 0 is a prompt, so label i+1 comes from areaArrayList row i.
     */
    private ArrayList<String> areaNameList;
    private String check_error_msg;
    /**
     * placestatus and placemsg of the chosen place, filled in during the click lookup and used to
     * block the payment when the status is "2".
     */
    private String place_status;
    private String place_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnb_pay);
        createTitle("城乡居民养老保险缴费");
        initView();

        showProgressIndicator(TAG, "数据加载中...");
        // After 1000 ms the base class calls delayRunAction with this tag, which starts the chain
        // of two requests.
        startDelayLanuch(1000, "getExceptionOrdersData");
        addMessage(MESSAGE_XNBPAY);
    }

    private void initView(){
        aab034Spinner=(Spinner)findViewById(R.id.spn_aab034);
        aac003EditText=(EditText)findViewById(R.id.pay_aac003);
        aac002EditText=(EditText)findViewById(R.id.pay_aac002);
        btn_goto_next=(Button)findViewById(R.id.btn_goto_next);

        btn_goto_next.setOnClickListener(onClickListener);
    }

    @Override
    protected void delayRunAction(String tag)
    {
        // Tags must match the strings passed to startDelayLanuch exactly; an unknown tag does
        // nothing.
        if (tag.equals("getExceptionOrdersData"))
        {
            sentDataRequest();
        }else if(tag.equals("getPayAreasData")){
            sentDataRequest2();
        }
    }

    /**
     *  首次数据请求，成功后再请求缴费地区
     */
    private void sentDataRequest() {

        // 构造查询条件
        SharedPreferences pref = this.getSharedPreferences("lock", 0);
        // Credentials come from the "lock" preferences and default to empty strings when absent.
        String userId = pref.getString("userid", "");
        httpPacketsObject.setUserid(userId);
        // 服务编号
        httpPacketsObject.setServiceid("8007010001");
        // 密钥模式
        httpPacketsObject.setEncryptkeymode("2");
        // 数据体加密标识
        httpPacketsObject.setBodyencryptedflag("1");
        // 域头加密标识
        httpPacketsObject.setHeaderencryptedflag("1");
        // 源系统认证类型
        httpPacketsObject.setSrcsysauthtype("1");
        // 源系统令牌
        httpPacketsObject.setSrcsystoken("1233333321");
        // 用户认证类型
        httpPacketsObject.setUserauthtype("1");
        // 域头解密或BODY解密所用密钥编号,由登录返回
        String secretkeyid = pref.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);
        // 用户凭证Token,由登录返回
        String token = pref.getString("usertoken", "");
        httpPacketsObject.setUsertoken(token);
        // 批次号
        httpPacketsObject.setBatchno("x");
        // 源系统内部业务消息编号
        httpPacketsObject.setSrcmsgid("x");
        // 目标系统内部业务消息编号
        httpPacketsObject.setDesmsgid("x");
        // 参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        // 险种类型
        params.put("AAE140", Constant.INSURANCE_XNB);

        try
        {
            // The response comes back as a parsed object; a null result closes the screen with no
            // message.
            JSONObject jsonObject = HttpRequestService.sendHttpRequest(this,
                    httpPacketsObject, params);

            if (jsonObject == null)
            {
                this.dismissProgressIndicator(TAG);
                this.pop();
            } else
            {
                JSONObject pspEnv = jsonObject.getJSONObject("pspenv");
                if (pspEnv != null)
                {
                    JSONObject pspPilot = pspEnv.getJSONObject("psppilot");
                    JSONObject pspBody = pspEnv.getJSONObject("pspbody");
                    // 获取服务应答头标识
                    String statuscode;
                    // With org.json, get throws when the key is missing, so a reply without
                    // statuscode ends up in the catch block, which shows the network toast.
                    if (pspPilot.get("statuscode") == null)
                    {
                        statuscode = "";
                    } else
                    {
                        statuscode = pspPilot.get("statuscode").toString();
                    }
                    // The decrypted body is not used here; only the status code decides whether
                    // the place list is requested next.
                    HttpRequestService.decryptBodyData(this,
                            pspPilot,pspBody);

                    // 成功
                    if ("900000".equals(statuscode))
                    {
                        // The progress indicator stays up during this second 1000 ms delay and is
                        // dismissed only inside sentDataRequest2.
                        startDelayLanuch(1000, "getPayAreasData");
                    } else
                    {
                        // 不成功
                        this.dismissProgressIndicator(TAG);
                        // The server's statusmessage is shown in a dialog, and the screen then
                        // closes.
                        String str = pspPilot.optString("statusmessage") == null ? "" : pspPilot
                                .optString("statusmessage");
                        this.showErrorDialog(str);
                        this.pop();
                    }

                }
            }
        } catch (Exception e)
        {
            this.dismissProgressIndicator(TAG);
            String statusmessage = "网络异常，请稍后重试！";
            Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
            this.pop();
        }
    }
    /**
     * Requests the insured places for the same insurance type under a different service id, using
     * the same stored credentials and an empty district id. It is reached only from the success
     * path of sentDataRequest.
     */
    private void sentDataRequest2(){
        // 构造查询条件
        SharedPreferences pref = this.getSharedPreferences("lock", 0);
        String userId = pref.getString("userid", "");
        httpPacketsObject2.setUserid(userId);
        // 服务编号
        httpPacketsObject2.setServiceid("8007010012");
        // 密钥模式
        httpPacketsObject2.setEncryptkeymode("2");
        // 数据体加密标识
        httpPacketsObject2.setBodyencryptedflag("1");
        // 域头加密标识
        httpPacketsObject2.setHeaderencryptedflag("1");
        // 源系统认证类型
        httpPacketsObject2.setSrcsysauthtype("1");
        // 源系统令牌
        httpPacketsObject2.setSrcsystoken("1233333321");
        // 用户认证类型
        httpPacketsObject2.setUserauthtype("1");
        // 域头解密或BODY解密所用密钥编号,由登录返回
        String secretkeyid = pref.getString("secretkeyid", "");
        httpPacketsObject2.setSecretkeyid(secretkeyid);
        // 用户凭证Token,由登录返回
        String token = pref.getString("usertoken", "");
        httpPacketsObject2.setUsertoken(token);
        // 批次号
        httpPacketsObject2.setBatchno("x");
        // 源系统内部业务消息编号
        httpPacketsObject2.setSrcmsgid("x");
        // 目标系统内部业务消息编号
        httpPacketsObject2.setDesmsgid("x");
        // 行政区划代码
        httpPacketsObject2.setDistrictid("");
        // 参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        // 险种类型
        params.put("AAE140", Constant.INSURANCE_XNB);

        try
        {
            JSONObject jsonObject = HttpRequestService.sendHttpRequest(this,
                    httpPacketsObject2, params);

            if (jsonObject == null)
            {
                this.dismissProgressIndicator(TAG);
                this.pop();
            } else
            {
                JSONObject pspEnv = jsonObject.getJSONObject("pspenv");
                if (pspEnv != null)
                {
                    JSONObject pspPilot = pspEnv.getJSONObject("psppilot");
                    JSONObject pspBody = pspEnv.getJSONObject("pspbody");
                    // 获取服务应答头标识
                    String statuscode;
                    if (pspPilot.get("statuscode") == null)
                    {
                        statuscode = "";
                    } else
                    {
                        statuscode = pspPilot.get("statuscode").toString();
                    }
                    String statusmessage;
                    if (pspPilot.get("statusmessage") == null)
                    {
                        statusmessage = "";
                    } else
                    {
                        statusmessage = pspPilot.get("statusmessage").toString();
                    }
                    ArrayList<HashMap<String, Object>> data = HttpRequestService.decryptBodyData(this,
                            pspPilot,pspBody);

                    // 成功
                    if ("900000".equals(statuscode))
                    {
                        this.dismissProgressIndicator(TAG);
                        // Kept so that onClickEvent can look up the code and status that belong to
                        // the chosen label.
                        areaArrayList=data;

                        // An empty place list is treated as a service error and closes the screen,
                        // because the user would have nothing to select.
                        if(areaArrayList.size()>0){
                            areaNameList=new ArrayList<String>();
                            // The prompt takes position 0. For example, rows [A, B] give the
                            // labels [prompt, A, B], so selecting position 2 means row B.
                            areaNameList.add("请选择");
                            for (int i = 0; i < areaArrayList.size(); i++) {
                                HashMap<String, Object> hashMap = areaArrayList.get(i);
                                // areaname is cast to String; a non-string value would throw here
                                // and land in the catch block.
                                areaNameList.add((String) hashMap.get("areaname"));
                            }
                            // 创建一个数组适配器
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.drawable.simple_spinner_item, areaNameList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            aab034Spinner.setAdapter(adapter);
                        }else{
                            String statusmessage2 = "服务异常，请稍后重试！";
                            Toast.makeText(this, statusmessage2, Toast.LENGTH_LONG).show();
                            this.pop();
                        }

                    } else
                    {
                        // 不成功
                        this.dismissProgressIndicator(TAG);
                        String statusmessage3 = "服务异常，请稍后重试！";
                        Toast.makeText(this, statusmessage3, Toast.LENGTH_LONG).show();
                        this.pop();
                    }

                }
            }
        } catch (Exception e)
        {
            this.dismissProgressIndicator(TAG);
            e.printStackTrace();
            String statusmessage = "网络异常，请稍后重试！";
            Toast.makeText(this, statusmessage, Toast.LENGTH_LONG).show();
            this.pop();
        }

    }

    @Override
    protected void onClickEvent(View view)
    {
        super.onClickEvent(view);
        switch (view.getId())
        {
            case R.id.btn_goto_next:

                //进入下一步之前所做的判断
                if(aab034Spinner.getSelectedItemPosition()==0){
                    check_error_msg="请选择新农保参保地！";
                    showCheckErrorDialog(check_error_msg);
                    break;
                }else{
                    // Matches on the displayed name; the first row with an equal areaname wins, so
                    // rows with the same name resolve to the earliest one.
                    for (int i = 0; i < areaArrayList.size(); i++) {
                        HashMap<String, Object> hashMap = areaArrayList.get(i);
                        if(aab034Spinner.getSelectedItem().toString().equals(hashMap.get("areaname"))){
                            aab034_value=(String)hashMap.get("areacode");
                            place_status=(String)hashMap.get("placestatus");
                            place_msg=(String)hashMap.get("placemsg");
                            break;
                        }
                    }
                }
                // A place whose placestatus is "2" stops here and shows that place's placemsg
                // instead of moving on.
                if(place_status.equals("2")){
                    showErrorDialog(place_msg);
                    break;
                }
                // The checks run in order, and the first failure shows its message and breaks out
                // of the switch, so only one error appears per tap.
                if(aac003EditText.getText().toString()==null||aac003EditText.getText().toString().equals("")||aac003EditText.getText().toString()==aac003EditText.getHint()){
                    check_error_msg="请填写新农保参保人的姓名！";
                    showCheckErrorDialog(check_error_msg);
                    break;
                }
                if(aac002EditText.getText().toString()==null||aac002EditText.getText().toString().equals("")||aac002EditText.getText().toString()==aac002EditText.getHint()){
                    check_error_msg="请填写新农保参保人的身份证号！";
                    showCheckErrorDialog(check_error_msg);
                    break;
                }
                // Only the length is checked. A 17-character entry is rejected, while any 18
                // characters pass.
                if(aac002EditText.getText().toString().length()!=18){
                    check_error_msg="请输入正确的身份证号！";
                    showCheckErrorDialog(check_error_msg);
                    break;
                }
                // The chosen area code, name and ID number go to XnbPayCommit under the keys
                // aab034, aac003 and aac002.
                Bundle b=new Bundle();
                b.putString("aab034", aab034_value);
                b.putString("aac003", aac003EditText.getText().toString());
                b.putString("aac002", aac002EditText.getText().toString());
                SimpleActivityLaunchManager.getInstance().lanunch(XnbPayCommit.class,b);
                break;

            default:
                break;
        }
    }

    /**
     * 错误提示对话框
     */
    public void showCheckErrorDialog(String error_msg)
    {
        // The dialog is built on the parent activity as its context; pressing the button only
        // closes it.
        AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
        builer.setTitle("提示信息");
        builer.setMessage(error_msg);
        builer.setPositiveButton("确定",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                return;
            }
        });
        AlertDialog alertDialog = builer.create();
        alertDialog.show();
    }

    /**
     * Same dialog as showCheckErrorDialog, used for messages from the server and from the place
     * status.
     */
    public void showErrorDialog(String string)
    {
        AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
        builer.setTitle("提示信息");
        builer.setMessage(string);
        builer.setPositiveButton("确定",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                return;
            }
        });
        AlertDialog alertDialog = builer.create();
        alertDialog.show();
    }
}
