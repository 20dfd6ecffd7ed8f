/*
 * Builds signed and encrypted JSON requests for the service gateway, posts them over HTTP and
 * turns the decrypted replies back into maps and lists for screens. The first sendHttpRequest
 * loads the server public key and the app private key into static fields. It then wraps a pilot
 * block, an RSA-encrypted header and an optionally encrypted body as
 * {"pspenv":{"psppilot","pspheader","pspbody"}}. The decrypt* methods read the reply's pilot flags
 * and undo RSA with the stored private key, or DES with the Base64 key saved under "secretkey" in
 * the "lock" preferences, and getJSONToHashMap flattens each object. The second sendHttpRequest
 * and decryptData handle a separate payment URL with a caller-supplied symmetric key.
 */
package com.neusoft.hrssapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 网络服务调用
 * */

@SuppressLint({ "SimpleDateFormat", "WorldReadableFiles", "ShowToast" })
public class HttpRequestService {
	// Server public key shared by every RSA encryption here; it is assigned only by the first
	// sendHttpRequest overload, so encryptUnSymmetryData depends on that call having run in this
	// process.
	public static PublicKey pubkey = null;
	// App private key used by every decrypt method when encryptkeymode is "1"; like pubkey, it is
	// filled only by the first sendHttpRequest overload, so replies decrypted with mode "1" need
	// that call to have happened first.
	public static PrivateKey prikeyKey = null;

	/**
	 * 
	 * 网络请求
	 * @param activity  当前Activity
	 * @param packetsObject  请求参数对象
	 * @param dataMap  bodyJson请求参数集合
	 * @return 服务器端返回的json串
	 */
	public static JSONObject sendHttpRequest(Activity activity,HttpPacketsObject packetsObject,HashMap<String , String> dataMap){
		//==解析证书文件得到服务器公钥==
		pubkey = SigEncUtil.getPubKeyFromCrt(activity, SigEncUtil.crt_file_path);
		//==获取私钥==
		prikeyKey = SigEncUtil.getPrivateKey(activity);
		// The keys are loaded above before the header and body are built, because
		// getHeaderEncryptData and getBodyEncryptData reach pubkey through encryptUnSymmetryData.
		HttpClient client = HttpClientFactory.getHttpClient();
		// Every request in this overload goes to the single gateway address; the pilot serviceid
		// field decides which service handles it.
		HttpPost post = new HttpPost(Constant.serverURL);
		post.addHeader("charset",HTTP.UTF_8);
		
		JSONObject returnJson = null;// 服务器端返回json数据
		try {
			JSONObject httpJson = new JSONObject();//send to server
			// The pilot block travels in clear and tells the server how the header and body are
			// protected: encryptkeymode "1" means RSA and "2" means the stored DES key, the same
			// codes the decrypt methods read back from the reply.
			JSONObject pilotObject = new JSONObject();
			pilotObject.put("version", "1");
			pilotObject.put("srcsysid", "10001");
			pilotObject.put("userid", packetsObject.getUserid());
			pilotObject.put("serviceid", packetsObject.getServiceid());
			String tempDate="";
			// Timestamp uses a four-digit year, month, day and a 24-hour clock down to seconds,
			// taken from the device clock at call time.
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			tempDate=simpleDateFormat.format(new Date());
			pilotObject.put("invokedatetime", tempDate);
			pilotObject.put("encryptkeymode", packetsObject.getEncryptkeymode());
			pilotObject.put("headerencryptedflag", packetsObject.getHeaderencryptedflag());
			pilotObject.put("bodyencryptedflag", packetsObject.getBodyencryptedflag());
			// statuscode and statusmessage are always sent as "x"; the reply's own pilot carries
			// the real values.
			pilotObject.put("statuscode", "x");
			pilotObject.put("statusmessage", "x");
			// A null district becomes an empty string, so the key is always present in the pilot.
			pilotObject.put("districtid", packetsObject.getDistrictid()==null?"":packetsObject.getDistrictid());
			
			httpJson.put("psppilot", pilotObject);
			// The header is always RSA-encrypted by getHeaderEncryptData, whatever
			// headerencryptedflag the pilot declares.
			JSONObject header = getHeaderEncryptData(activity,packetsObject);			
			httpJson.put("pspheader", header);
			// Body protection does follow the pilot: the same bodyencryptedflag and encryptkeymode
			// values are passed on, so pilot and body agree.
			JSONObject body = getBodyEncryptData(activity,dataMap,packetsObject.getBodyencryptedflag(),packetsObject.getEncryptkeymode());
			httpJson.put("pspbody", body);
			
			// Resulting shape:
			// {"pspenv":{"psppilot":{...},"pspheader":{"encrypteddata":...},"pspbody":{...}}}.
			JSONObject requestJson = new JSONObject().put("pspenv", httpJson);
			
			// The entity is encoded as UTF-8 and labelled application/json, matching the charset
			// header set on the post.
			StringEntity sEntity = new StringEntity(requestJson.toString(), HTTP.UTF_8);
			sEntity.setContentEncoding(HTTP.UTF_8);
			sEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			post.setEntity(sEntity);
			HttpResponse httpResponse = client.execute(post);
			int result = httpResponse.getStatusLine().getStatusCode();
			
			// Only a 200 reply is read; any other status besides 404 leaves returnJson null
			// without a toast.
			if (result == 200) {//服务已找到
				httpResponse.addHeader("charset",HTTP.UTF_8);
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				String tmpStr = "";
				StringBuilder returnStr = new StringBuilder();
				// Lines are joined with a trailing "\n" each; JSON parsing ignores that
				// whitespace.
				while ((tmpStr = reader.readLine()) != null){
					returnStr.append(tmpStr+"\n");
				}
				inputStream.close();
				
				if(returnStr!=null){
					Log.i("json_str",returnStr.toString());
				}
				
				// An empty reply gives null; a non-JSON reply throws JSONException, which the
				// catch below turns into a toast and a null result.
				if(!"".equals(returnStr.toString())&&returnStr.toString()!=null){
					returnJson = new JSONObject(returnStr.toString());				    
				}else{
					returnJson=null;
				}
			}
			// 404 gets its own toast because it means the configured address is wrong rather than
			// the network.
			if(result==404){
				Toast.makeText(activity.getApplicationContext(), "很抱歉,服务不存在,请检查连接服务地址", Toast.LENGTH_LONG).show();
				returnJson=null;		
			}
			
		}catch(UnsupportedEncodingException e){
			Toast.makeText(activity.getApplicationContext(), "编码格式异常", Toast.LENGTH_LONG).show();
			Log.w("---编码异常---", e.getMessage());
			returnJson=null;
		}catch(ClientProtocolException e){
			Toast.makeText(activity.getApplicationContext(), "客户端协议异常", Toast.LENGTH_LONG).show();
			Log.w("---请求异常---", e.getMessage());
			returnJson=null;
		}catch(IOException e){
			// IOException covers timeouts and dropped connections; ClientProtocolException is a
			// subclass, so it must stay caught above this block to keep its own message.
			Toast.makeText(activity.getApplicationContext(), "很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络", Toast.LENGTH_LONG).show();
			returnJson=null;
		}catch(JSONException e){
			Toast.makeText(activity.getApplicationContext(), "数据格式异常！", Toast.LENGTH_LONG).show();
			Log.w("---解析异常---", e.getMessage());
			returnJson=null;
		}finally{
			// Aborting in finally releases the connection after the body has been read or after
			// any failure, so the pooled client is not left holding it.
			if(client!=null && post!=null){
				//终止本次http连接
				post.abort();
			}
		}
		// Null means no usable reply for any reason; callers must check before reading psppilot,
		// pspheader or pspbody.
		return returnJson;
	}

	
	/**
	 * 
	 * 处理httpNewHeader对象进行rsa加密
	 * @param activity 
	 * @param packetsObject
	 * @return
	 */
	public static JSONObject getHeaderEncryptData(Activity activity,HttpPacketsObject packetsObject){
		// Puts the eight authentication and message-id fields into one JSON object, RSA-encrypts
		// its text and returns {"encrypteddata": base64}.
		JSONObject headerObject = new JSONObject();
		try {
			JSONObject headerData=new JSONObject();
			headerData.put("srcsysauthtype", packetsObject.getSrcsysauthtype());
			headerData.put("srcsystoken", packetsObject.getSrcsystoken());
			headerData.put("userauthtype", packetsObject.getUserauthtype());
			headerData.put("usertoken", packetsObject.getUsertoken());
			headerData.put("secretkeyid", packetsObject.getSecretkeyid());
			headerData.put("batchno", packetsObject.getBatchno());
			headerData.put("srcmsgid", packetsObject.getSrcmsgid());
			headerData.put("desmsgid", packetsObject.getDesmsgid());
			// Relies on the static pubkey, so this only works after the first sendHttpRequest
			// overload has loaded it.
			String base64Header=encryptUnSymmetryData(activity, headerData.toString());
			headerObject.put("encrypteddata", base64Header);
		} catch (Exception e) {
			// If encryption fails, the exception is swallowed and the header goes out as an empty
			// object with no encrypteddata key.
			e.printStackTrace();
		}		
		return headerObject;
	}
	
	/**
	 * 
	 * 处理bodyData对象进行加密
	 * @param activity 
	 * @param dataMap 请求参数集合
	 * @return
	 */
	public static JSONObject getBodyEncryptData(Activity activity,HashMap<String, String> dataMap,String bodyencryptedflag,String encryptkeymode){
		// bodyObject starts empty and is replaced by tempObject only in the unencrypted branch;
		// tempObject always holds {"data": ...}.
		JSONObject bodyObject = new JSONObject();
		JSONObject tempObject = new JSONObject();
		try {			
			if(dataMap != null){
				JSONObject bodyData=new JSONObject();
				for(Map.Entry<String, String> entry : dataMap.entrySet()) {
				    String key = entry.getKey();
				    String value;
				    // Null values become empty strings so every key from the map stays in the
				    // JSON, since a null put would drop the key.
				    if(entry.getValue() == JSONObject.NULL){
				    	value="";
				    }else if(entry.getValue() == null){
				    	value="";
				    }else{
				    	value = entry.getValue();
				    }
				    bodyData.put(key, value);
				}
				tempObject.put("data", bodyData);
			}else{
				// Without a map, data is the string "{}" rather than a nested object.
				tempObject.put("data", "{}");
			}
			String base64Body = "";
			// Example with map {a:"1"}: flag "0" gives {"data":{"a":"1"},"encrypteddata":""}; flag
			// "1" with mode "2" gives {"encrypteddata":"<DES ciphertext in Base64>"}; flag "1"
			// with any other mode gives {"encrypteddata":""}.
			if(bodyencryptedflag.equals("1")){//加密
				if(encryptkeymode.equals("1")){
					base64Body=encryptUnSymmetryData(activity, tempObject.toString());
				}else if(encryptkeymode.equals("2")){
					base64Body=encryptSymmetryData(activity, tempObject.toString());
				}			
			}else{
				bodyObject = tempObject;
			}
			// encrypteddata is added in every branch, so the body always has that key even when it
			// is in clear.
			bodyObject.put("encrypteddata", base64Body);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return bodyObject;
	}
	
	/**
	 * 
	 * 非对称加密
	 * @param activity
	 * @param datas //body or header json字符串
	 * @return
	 */
	public static String encryptUnSymmetryData(Activity activity,String datas){
		try{		
			// Encrypts the UTF-8 bytes of the text with the static pubkey through SigEncUtil.
			byte[] dataEncrpted = SigEncUtil.encryptByPublicKey(datas.getBytes("utf-8"), pubkey);
			// NO_WRAP keeps the Base64 on a single line with no line breaks, so it can sit inside
			// a JSON string and be decoded with the same flag on the other side.
			String base64Header=Base64.encodeToString(dataEncrpted,Base64.NO_WRAP);
			return base64Header;
		}catch (Exception e) {
			// Checked failures are rethrown unchecked; callers such as getHeaderEncryptData catch
			// them and send an empty header instead.
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * 对称加密(数据加密)
	 * @param activity
	 * @param datas //body or header json字符串
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	public static String encryptSymmetryData(Activity activity,String datas){
		try {
			String key = "";
			// The DES key is read as Base64 text from the "lock" preferences under "secretkey",
			// the same place all the symmetric decrypt methods read it.
			final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
			key = read.getString("secretkey", "");
			// The toast only warns; the method still goes on to encrypt with whatever the stored
			// value decodes to.
			if(key==null||key.equals("")){
				Toast.makeText(activity.getApplicationContext(), "获取对称密钥失败！", Toast.LENGTH_LONG).show();
			}
			// The key text is Base64-decoded with NO_WRAP before use, so it must have been stored
			// in that form.
			byte[] bodyData = SigEncUtil.encryptDes(datas.getBytes("utf-8"),Base64.decode(key,Base64.NO_WRAP));
			String base64Body = Base64.encodeToString(bodyData, Base64.NO_WRAP);
			return base64Body;		   					
		} catch (Exception e) {
			throw new RuntimeException(e);
		}			
	}
	
	/**
	 * 
	 * 对返回的json字符串进行解密
	 * @param activity
	 * @param pilotJson,headerJson 返回的json字符
	 * @return
	 */
	public static HashMap<String, Object> decryptHeaderData(Activity activity,JSONObject pilotJson,JSONObject headerJson){
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// headerencryptedflag comes from the reply pilot, not from the request that was sent.
		String headerencryptedflag = pilotJson.optString("headerencryptedflag");
		try {
			JSONObject dataJSON = null;
			// "0" means the header fields are already plain JSON and are used as they are.
			if("0".equals(headerencryptedflag)){//未加密
				dataJSON=headerJson;
			}else if("1".equals(headerencryptedflag)){//加密
				// "1" means the fields sit Base64-encoded in encrypteddata and are decrypted per
				// encryptkeymode.
				String encryptedData=headerJson.optString("encrypteddata");
				String encryptkeymode= pilotJson.optString("encryptkeymode");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){//非对称解密
					 // RSA path with the static private key loaded by the first sendHttpRequest
					 // overload.
					 decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){//对称解密
					String key = "";
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					key = read.getString("secretkey", "");
					if(key==null||key.equals("")){
						Toast.makeText(activity.getApplicationContext(), "获取对称密钥失败！", Toast.LENGTH_LONG).show();
					}
					decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(key,Base64.NO_WRAP));
				}
				// With a mode other than "1" or "2", decryptByte stays null, building the string
				// throws, and the catch leaves dataMap as the empty map.
				String returnBase64 = new String(decryptByte, "UTF-8");
				dataJSON=new JSONObject(returnBase64);
			}
			
			// A flag other than "0" or "1" leaves dataJSON null, the conversion throws, and the
			// method again returns an empty map.
			dataMap=getJSONToHashMap(dataJSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dataMap;
	}
	
	/**
	 * 
	 * 对返回的json字符串进行解密-用于解密业务中支付方式查询接口的返回
	 * @param activity
	 * @param pilotJson,bodyJson 返回的json字符
	 * @return
	 */
	public static HashMap<String, Object> decryptBodyDataForXnbPayChannelQuery(Activity activity,JSONObject pilotJson,JSONObject bodyJson){
		// Unpacks a payment-channel reply into one map: seven top-level fields, a payLevelList
		// from "rows" and a payTypeList from "paymenttypes".
		ArrayList<HashMap<String, Object>> payLevelDataList=new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> payTypeDataList=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		// Both flags are taken from the reply pilot; optString gives "" when a key is missing,
		// which falls into the unencrypted branch.
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		try {
			JSONObject dataJSON=null;
			if("1".equals(bodyencryptedflag)){//加密
				// Backslashes are removed before Base64 decoding so JSON-escaped slashes decode
				// correctly, for example "ab\/cd" becomes "ab/cd".
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					// Unlike encryptSymmetryData, a missing key throws here; the catch below then
					// returns whatever has been put into returnHashMap so far, which at this point
					// is nothing.
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				// The decrypted text is itself an object whose "data" member carries the payload,
				// the same wrapper getBodyEncryptData builds for requests.
				dataJSON=jsonObject.optJSONObject("data");
				
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			
			//==获取缴费级别集合: rows--row==
			JSONArray payLevelArray = dataJSON.optJSONArray("rows");
			JSONObject JsonObject=dataJSON.optJSONObject("rows");
			String payLevelString=dataJSON.optString("rows");
			// "rows" can come in three shapes: an array of row objects, an object wrapping a
			// single {"row":{...}}, or no rows at all, for example when "rows" is absent, in which
			// case the whole data object is taken as the one row.
			if(payLevelArray != null){//如果是数组
				if(payLevelArray.length()>0){
					for(int i=0;i<payLevelArray.length();i++){				
						HashMap<String, Object> itemHashMap = getJSONToHashMap(payLevelArray.optJSONObject(i));
						payLevelDataList.add(itemHashMap);
					}
				}
			}else if(JsonObject != null){
				JSONObject rowObject=JsonObject.optJSONObject("row");
				if(rowObject != null){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(rowObject);
					payLevelDataList.add(itemHashMap);
				}else{
					// A "rows" object without a "row" member makes the list null, so callers must
					// handle a null payLevelList as well as an empty one.
					payLevelDataList=null;
				}
				
			}else{
				// Example: data {"AAE140":"x"} with no rows key gives optString "" and isNull
				// true, so payLevelList becomes [{AAE140:"x"}].
				if("".equals(payLevelString)&&dataJSON.isNull("rows")){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(dataJSON);
					payLevelDataList.add(itemHashMap);
				}
			}
			
			//==获取支付方式集合: paymenttypes--paymenttype==
			JSONArray payTypeArray = dataJSON.optJSONArray("paymenttypes");
			// paymenttypes follows the same three shapes as rows, with "paymenttype" as the
			// wrapper key for a single item.
			JSONObject payTypeJsonObject=dataJSON.optJSONObject("paymenttypes");
			String payTypeString=dataJSON.optString("paymenttypes");
			
			JSONObject payTypeObject=null;
			if(payTypeArray != null){
				if(payTypeArray.length()>0){
					for(int i=0;i<payTypeArray.length();i++){				
						HashMap<String, Object> itemHashMap = getJSONToHashMap(payTypeArray.optJSONObject(i));
						payTypeDataList.add(itemHashMap);
					}
				}
			}else if(payTypeJsonObject != null){
				payTypeObject=payTypeJsonObject.optJSONObject("paymenttype");
				if(payTypeObject != null){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(payTypeObject);
					payTypeDataList.add(itemHashMap);
				}else{
					payTypeDataList=null;
				}
			}else{
				// This fallback tests paymenttypes for an empty string and rows for null, so a
				// reply with neither key puts the whole data object into payTypeList as one item.
				if("".equals(payTypeString)&&dataJSON.isNull("rows")){
					payTypeObject=dataJSON;
					HashMap<String, Object> itemHashMap = getJSONToHashMap(payTypeObject);
					payTypeDataList.add(itemHashMap);
				}
			}
			
			// Missing top-level fields become empty strings, so every one of these keys is always
			// present in a successful result.
			returnHashMap.put("AAE140",dataJSON.opt("AAE140")==null?"":dataJSON.opt("AAE140"));
			returnHashMap.put("AAE175",dataJSON.opt("AAE175")==null?"":dataJSON.opt("AAE175"));
			returnHashMap.put("AAC001",dataJSON.opt("AAC001")==null?"":dataJSON.opt("AAC001"));
			returnHashMap.put("AAE010",dataJSON.opt("AAE010")==null?"":dataJSON.opt("AAE010"));
			returnHashMap.put("AAB301",dataJSON.opt("AAB301")==null?"":dataJSON.opt("AAB301"));
			returnHashMap.put("AAE001",dataJSON.opt("AAE001")==null?"":dataJSON.opt("AAE001"));
			returnHashMap.put("AAC066",dataJSON.opt("AAC066")==null?"":dataJSON.opt("AAC066"));
			// If an exception is thrown earlier, neither list is put and the returned map may be
			// empty or partial.
			returnHashMap.put("payLevelList",payLevelDataList);//将缴费级别集合加到返回的hashMap中
			returnHashMap.put("payTypeList",payTypeDataList);//将支付方式集合加到返回的hashMap中
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnHashMap;
	}
	
	/**
	 * 
	 * 对返回的json字符串进行解密-用于解密业务中生成订单接口的返回
	 * @param activity
	 * @param pilotJson,bodyJson 返回的json字符
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> decryptBodyDataForXnbBuildOrder(Activity activity,JSONObject pilotJson,JSONObject bodyJson){
		// Unpacks an order-creation reply into a one-element list holding nextstepguide and a
		// feature map with busiorderid and financeorderid.
		ArrayList<HashMap<String, Object>> returnList=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		try {
			JSONObject dataJSON=null;
			if("1".equals(bodyencryptedflag)){//加密
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				dataJSON=jsonObject.optJSONObject("data");
				
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			
			// The cast needs a string value; a missing or non-string nextstepguide throws, and the
			// catch returns the list still empty.
			String nextstepguide = (String) dataJSON.get("nextstepguide");//获取nextstepguide字段值 
			
			// feature and both order ids are required; getJSONObject and getString throw when any
			// is missing, giving the same empty list.
			JSONObject featureJSONObject=dataJSON.getJSONObject("feature");
			String busiorderid = featureJSONObject.getString("busiorderid");//生成订单接口后，获取返回的busiorderid字段值
			String financeorderid = featureJSONObject.getString("financeorderid");//生成订单接口后，获取返回的financeorderid字段值
			
			HashMap<String, Object> featureHashMap = new HashMap<String, Object>();
			featureHashMap.put("busiorderid",busiorderid);
			featureHashMap.put("financeorderid",financeorderid);
			
			
			returnHashMap.put("nextstepguide",nextstepguide);
			returnHashMap.put("feature",featureHashMap);
			// The list gets its single map only after every field has been read, so callers see
			// either one complete entry or none.
			returnList.add(returnHashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnList;
	}
	
	
	/**
	 * 
	 * 对返回的json字符串进行解密-用于解密业务中缴费明细查询接口的返回
	 * @param activity
	 * @param pilotJson,bodyJson 返回的json字符
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> decryptBodyDataForXnbOrderDetailQuery(Activity activity,JSONObject pilotJson,JSONObject bodyJson){
		// Unpacks a payment-detail query into one map per row, copying four top-level fields into
		// every row so each entry stands alone.
		ArrayList<HashMap<String, Object>> dataList=new ArrayList<HashMap<String, Object>>();
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		try {
			JSONObject dataJSON=null;
			if("1".equals(bodyencryptedflag)){//加密
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				dataJSON=jsonObject.optJSONObject("data");
				
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			
			// All four top-level fields are required; if any is missing the method throws before
			// touching rows and returns an empty list.
			String AAE240 = (String) dataJSON.get("AAE240");//获取AAE240字段值 
			String AAC001 = dataJSON.getString("AAC001");
			String AAB301 = dataJSON.getString("AAB301");
			String AAB301NAME = dataJSON.getString("AAB301NAME");
			JSONArray rowArray = dataJSON.optJSONArray("rows");
			JSONObject JsonObject = dataJSON.optJSONObject("rows");
			String rowsString = dataJSON.optString("rows");
			if(rowArray != null){
				if(rowArray.length()>0){
					for(int i=0;i<rowArray.length();i++){	
						JSONObject rowObject = rowArray.optJSONObject(i);
						// Row objects are changed in place before conversion, so the copied fields
						// override any same-named fields the row already had.
						rowObject.put("AAB301", AAB301);
						rowObject.put("AAB301NAME", AAB301NAME);
						rowObject.put("AAC001", AAC001);
						rowObject.put("AAE240", AAE240);
						HashMap<String, Object> itemHashMap = getJSONToHashMap(rowObject);
						dataList.add(itemHashMap);
					}
				}
			}else if(JsonObject != null){
				JSONObject rowObject = JsonObject.optJSONObject("row");
				if(rowObject != null){
					rowObject.put("AAB301", AAB301);
					rowObject.put("AAB301NAME", AAB301NAME);
					rowObject.put("AAC001", AAC001);
					rowObject.put("AAE240", AAE240);
					HashMap<String, Object> itemHashMap = getJSONToHashMap(rowObject);
					dataList.add(itemHashMap);
				}else{
					// A "rows" object without "row" yields a null list rather than an empty one.
					dataList=null;
				}
			}else{
				// Without rows, the data object itself, top-level fields included, becomes the
				// single entry.
				if("".equals(rowsString)&&dataJSON.isNull("rows")){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(dataJSON);
					dataList.add(itemHashMap);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();	
		}
		// After a failure partway through the array, the rows already added are still returned.
		return dataList;
	}
	
	
	/**
	 * 
	 * 对返回的json字符串进行解密
	 * @param activity
	 * @param pilotJson,bodyJson 返回的json字符
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> decryptBodyData(Activity activity,JSONObject pilotJson,JSONObject bodyJson){
		// General reply reader: decrypts the body if the pilot says so and returns the "data" rows
		// as a list of maps, using the same three row shapes as the methods above.
		ArrayList<HashMap<String, Object>> dataList=new ArrayList<HashMap<String, Object>>();
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		try {
			JSONObject dataJSON=null;
			if("1".equals(bodyencryptedflag)){//加密
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				dataJSON=jsonObject.optJSONObject("data");
				
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			JSONArray rowArray = dataJSON.optJSONArray("rows");
			JSONObject JsonObject=dataJSON.optJSONObject("rows");
			String rowsString=dataJSON.optString("rows");
			// Each array element must be an object; a non-object element makes getJSONToHashMap
			// throw, which ends in a null result.
			if(rowArray != null){//如果是数组
				if(rowArray.length()>0){
					for(int i=0;i<rowArray.length();i++){				
						HashMap<String, Object> itemHashMap = getJSONToHashMap(rowArray.optJSONObject(i));
						dataList.add(itemHashMap);
					}
				}
			}else if(JsonObject != null){
				JSONObject rowObject=JsonObject.optJSONObject("row");
				if(rowObject != null){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(rowObject);
					dataList.add(itemHashMap);
				}else{
					// A "rows" object without "row" yields null here too.
					dataList=null;
				}
				
			}else{
				// Example: data {"msg":"ok"} with no rows key returns [{msg:"ok"}].
				if("".equals(rowsString)&&dataJSON.isNull("rows")){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(dataJSON);
					dataList.add(itemHashMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other readers, any failure here returns null instead of a partial list,
			// so callers must check for null.
			dataList=null;
		}
		
		return dataList;
	}
	
	/**
	 * 对返回json字符串进行解密
	 * @param activity 
	 * @param pilotJson,bodyJson 返回的json字符
	 * @return
	 */
	public static HashMap<String, Object> decryptBodyDataToJGYL(Activity activity,JSONObject pilotJson,JSONObject bodyJson){
		// Returns a map with "base" for the resultset object and "list" for the rows; either key
		// may be missing.
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> dataList=new ArrayList<HashMap<String, Object>>();
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		try {
			JSONObject dataJSON=null;
			if("1".equals(bodyencryptedflag)){//加密
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				dataJSON=jsonObject.optJSONObject("data");
				
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			JSONArray rowArray = dataJSON.optJSONArray("rows");
			JSONObject JsonObject=dataJSON.optJSONObject("rows");
			String rowsString=dataJSON.optString("rows");
			// resultset is optional; without it, the map has no "base" key.
			JSONObject resultsetObj = dataJSON.optJSONObject("resultset");
			if(resultsetObj != null){
				map.put("base", getJSONToHashMap(resultsetObj));
			}
			if(rowArray != null){//如果是数组
				if(rowArray.length()>0){
					for(int i=0;i<rowArray.length();i++){				
						HashMap<String, Object> itemHashMap = getJSONToHashMap(rowArray.optJSONObject(i));
						dataList.add(itemHashMap);
					}
				}
			}else if(JsonObject != null){
				JSONObject rowObject=JsonObject.optJSONObject("row");
				if(rowObject != null){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(rowObject);
					dataList.add(itemHashMap);
				}else{
					dataList=null;
				}
				
			}else{
				if("".equals(rowsString)&&dataJSON.isNull("rows")){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(dataJSON);
					dataList.add(itemHashMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "list" is left out when a rows object lacked "row", but after an exception it may still
		// be present and empty or partial.
		if(dataList != null){
			map.put("list", dataList);
		}
		return map;
	}
	
	/**
	 * 
	 * 待解密数据转化成HashMap
	 * @param dataJSON
	 * @return
	 */
	 public static HashMap<String,Object> getJSONToHashMap(JSONObject dataJSON){
		// Copies one level of keys and values; nested objects and arrays stay as JSONObject and
		// JSONArray values in the map.
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		Iterator<String> keyIter= dataJSON.keys(); 
        String key; 
        Object value; 
        try{        	
	        while (keyIter.hasNext())  
	        { 
	            key = (String) keyIter.next();  
	            value = dataJSON.get(key); 
	            // For aac140 and bae048 only, a value whose text starts with "." gets a leading
	            // zero, for example ".5" becomes "0.5", while "0" and "1.5" stay unchanged.
	            if(key.equals("aac140")||key.equals("bae048")){
	            	if(value != null && !value.toString().equals("0") && value.toString().indexOf(".")==0){//判断是不是小数点开头的数字，如果是的话，在前面加上0
	            		value = "0"+value.toString();
            		}
	            }
	            // JSON nulls are copied as JSONObject.NULL, not as Java null.
	            dataMap.put(key, value);  
	        }
        }catch(Exception e){
        	// An error stops the loop, and the keys copied so far are returned; a null argument
        	// throws before the try and is not caught here.
        	e.printStackTrace();
        }
		
		return dataMap;		
	}

	/**
	 * 
	 * 对返回的json字符串进行解密-用于解密业务中支付方式查询接口的返回
	 * @param activity
	 * @param pilotJson,bodyJson 返回的json字符
	 * @return
	 */
	public static HashMap<String, Object> decryptBodyDataForJmybPayChannelQuery(Activity activity,JSONObject pilotJson, JSONObject bodyJson) {
		// Same as the Xnb payment-channel reader but without payLevelList; it returns six
		// top-level fields, with AAA041 replacing AAE010 and AAC066.
		ArrayList<HashMap<String, Object>> payTypeDataList=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		try {
			JSONObject dataJSON=null;
			if("1".equals(bodyencryptedflag)){//加密
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				dataJSON=jsonObject.optJSONObject("data");
				
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			
			//==获取支付方式集合: paymenttypes--paymenttype==
			JSONArray payTypeArray = dataJSON.optJSONArray("paymenttypes");
			JSONObject payTypeJsonObject=dataJSON.optJSONObject("paymenttypes");
			String payTypeString=dataJSON.optString("paymenttypes");
			
			JSONObject payTypeObject=null;
			if(payTypeArray != null){
				if(payTypeArray.length()>0){
					for(int i=0;i<payTypeArray.length();i++){				
						HashMap<String, Object> itemHashMap = getJSONToHashMap(payTypeArray.optJSONObject(i));
						payTypeDataList.add(itemHashMap);
					}
				}
			}else if(payTypeJsonObject != null){
				payTypeObject=payTypeJsonObject.optJSONObject("paymenttype");
				if(payTypeObject != null){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(payTypeObject);
					payTypeDataList.add(itemHashMap);
				}else{
					payTypeDataList=null;
				}
			}else{
				if("".equals(payTypeString)&&dataJSON.isNull("rows")){
					payTypeObject=dataJSON;
					HashMap<String, Object> itemHashMap = getJSONToHashMap(payTypeObject);
					payTypeDataList.add(itemHashMap);
				}
			}
			
			// Missing fields become empty strings, so each key is present after a successful
			// parse.
			returnHashMap.put("AAE140",dataJSON.opt("AAE140")==null?"":dataJSON.opt("AAE140"));
			returnHashMap.put("AAE175",dataJSON.opt("AAE175")==null?"":dataJSON.opt("AAE175"));
			returnHashMap.put("AAC001",dataJSON.opt("AAC001")==null?"":dataJSON.opt("AAC001"));
			returnHashMap.put("AAB301",dataJSON.opt("AAB301")==null?"":dataJSON.opt("AAB301"));
			returnHashMap.put("AAE001",dataJSON.opt("AAE001")==null?"":dataJSON.opt("AAE001"));
			returnHashMap.put("AAA041",dataJSON.opt("AAA041")==null?"":dataJSON.opt("AAA041"));
			returnHashMap.put("payTypeList",payTypeDataList);//将支付方式集合加到返回的hashMap中
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnHashMap;
		
	}
	
	/**
	 * 
	 * 对返回的json字符串进行解密-用于下单接口的数据获取
	 * @param activity
	 * @param pilotJson,bodyJson 返回的json字符
	 * @return
	 */
	public static JSONObject decryptBodyDataForJmybOrderDetailQuery(Activity activity,JSONObject pilotJson, JSONObject bodyJson) {
		// Only decrypts and returns the raw "data" object, leaving field extraction to the caller.
		ArrayList<HashMap<String, Object>> dataList=new ArrayList<HashMap<String, Object>>();
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		JSONObject dataJSON=null;
		try {
			if("1".equals(bodyencryptedflag)){//加密
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				dataJSON=jsonObject.optJSONObject("data");
				
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the body could not be decrypted or parsed, or when there is no "data" object.
		return dataJSON;
	}
	
	/** 
	 * 
	 * 对返回的json字符串进行解密-用于亲友代缴业务中选择就诊人接口的返回
	 * @param activity 
	 * @param bodyJson,pilotJson 需要解密的JSONObject对象
	 * @return 解密后转换成HashMap对象
	 */
	public static HashMap<String, Object> decryptBodyDataForSelectVisitPeople(Activity activity,JSONObject pilotJson, JSONObject bodyJson) {
		// Unpacks the visiting-people reply into the logged-in person's nine fields plus
		// familyMemberList built from "rows".
		ArrayList<HashMap<String, Object>> familyMemberDataList=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		String bodyencryptedflag = pilotJson.optString("bodyencryptedflag");
		String encryptkeymode= pilotJson.optString("encryptkeymode");
		try {
			JSONObject dataJSON=null;
			if("1".equals(bodyencryptedflag)){//加密
				String encryptedData=bodyJson.optString("encrypteddata").replace("\\", "");
				byte[] decryptByte = null;
				if(encryptkeymode.equals("1")){
					//非对称解密
					decryptByte = SigEncUtil.decryptByPrivateKey(Base64.decode(encryptedData, Base64.NO_WRAP), prikeyKey);
				}else if(encryptkeymode.equals("2")){
					//对称解密
					final SharedPreferences read = activity.getSharedPreferences("lock", Activity.MODE_PRIVATE);
					String symmetricKey = read.getString("secretkey", "");
					if(symmetricKey==null||symmetricKey==""){
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}else{
						decryptByte = SigEncUtil.decryptDes(Base64.decode(encryptedData, Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
					}
				}
				String returnBase64 = new String(decryptByte, "UTF-8");
				JSONObject jsonObject = new JSONObject(returnBase64);
				dataJSON=jsonObject.optJSONObject("data");
			}else{//未加密
				dataJSON=bodyJson.optJSONObject("data");
			}
			
			// All nine person fields are required; any missing one throws and the method returns
			// the map still empty.
			String peopleid = dataJSON.getString("peopleid");//登陆人peopleid
			String idnumber = dataJSON.getString("idnumber");//登陆人idnumber，即身份证号
			String peoplename = dataJSON.getString("peoplename");//登陆人peoplename，即登陆人姓名
			String birthday = dataJSON.getString("birthday");//登陆人birthday，出生日期
			String sextype = dataJSON.getString("sextype");//登陆人sextype
			String phonenumber = dataJSON.getString("phonenumber");//登陆人phonenumber,电话号码
			String minumber = dataJSON.getString("minumber");//登陆人minumber
			String areano = dataJSON.getString("areano");//登陆人areano
			String defaultflag = dataJSON.getString("defaultflag");//登陆人defaultflag,默认标记
			
			//==获取就诊人集合: rows--row==
			JSONArray rowsJsonArray = dataJSON.optJSONArray("rows");
			JSONObject rowsJsonObject=dataJSON.optJSONObject("rows");
			String rowsString=dataJSON.optString("rows");
			
			JSONObject familyMemberObject=null;
			if(rowsJsonArray != null){
				if(rowsJsonArray.length()>0){
					for(int i=0;i<rowsJsonArray.length();i++){				
						HashMap<String, Object> itemHashMap = getJSONToHashMap(rowsJsonArray.optJSONObject(i));
						familyMemberDataList.add(itemHashMap);
					}
				}
			}else if(rowsJsonObject != null){
				familyMemberObject=rowsJsonObject.optJSONObject("row");
				if(familyMemberObject != null){
					HashMap<String, Object> itemHashMap = getJSONToHashMap(familyMemberObject);
					familyMemberDataList.add(itemHashMap);
				}else{
					// A "rows" object without "row" puts a null familyMemberList in the result.
					familyMemberDataList=null;
				}
			}else{
				// Unlike the other readers, an absent rows key leaves familyMemberList empty
				// instead of using the data object as a row.
				if("".equals(rowsString)){
				}
			}
			
			
			returnHashMap.put("peopleid",peopleid);
			returnHashMap.put("idnumber",idnumber);
			returnHashMap.put("peoplename",peoplename);
			returnHashMap.put("birthday",birthday);
			returnHashMap.put("sextype",sextype);
			returnHashMap.put("phonenumber",phonenumber);
			returnHashMap.put("minumber",minumber);
			returnHashMap.put("areano",areano);
			returnHashMap.put("defaultflag",defaultflag);
			// Put last, so after any exception above, familyMemberList is absent rather than
			// partial.
			returnHashMap.put("familyMemberList",familyMemberDataList);//将就诊人集合加到返回的hashMap中
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnHashMap;
	}
	
	/**
	 * 网络请求
	 * @param activity  当前Activity
	 * @param dataMap  请求参数集合
	 * @param symmetricKey  对称密钥
	 * @param publickey  用于加密对称密钥的公钥
	 * @return 服务器端返回的json串
	 */
	public static JSONObject sendHttpRequest(Activity activity,HashMap<String, String> dataMap,String symmetricKey,PublicKey publickey){
		// Payment request without the gateway envelope: the caller supplies the Base64 DES key and
		// the RSA public key, and the static key fields are neither read nor set.
		JSONObject returnJsonObject = null;
		HttpClient client = null;
		HttpPost post = null;
		try {
			//RSA实现非对称加密(先将symmetricKey加密，将加密后的symmetricKey作为某个字段随参数传递给服务器)
			String symmetricKeyEncrpted = RSAUtils.encryptByPublicKey(symmetricKey,RSAUtils.getAnsPublicKey((RSAPublicKey)publickey));
			client = HttpClientFactory.getHttpClient();
			// Uses the payment address, not the gateway address of the other overload.
			post = new HttpPost(Constant.PAYWITHOUTCARD_URL);
			post.addHeader("charset",HTTP.UTF_8);
			
			JSONObject requestJsonObject = new JSONObject();
			JSONObject paramJsonObject = new JSONObject();
			// Values go in unchanged; a null value drops its key from the JSON, unlike
			// getBodyEncryptData, which sends it as "".
			if(dataMap != null){
				for(Map.Entry<String, String> entry : dataMap.entrySet()) {
				    String key = entry.getKey();
				    String value = entry.getValue();
				    paramJsonObject.put(key, value);
				}
			}
			// The same Base64 key text that was RSA-encrypted above is decoded and used as the DES
			// key for the parameters.
			byte[] paramByteEncrypted = SigEncUtil.encryptDes(paramJsonObject.toString().getBytes("UTF-8"),Base64.decode(symmetricKey,Base64.NO_WRAP));
			String paramStringEncrypted = Base64.encodeToString(paramByteEncrypted, Base64.NO_WRAP);
			// Request shape: {"encrptedkey": RSA-encrypted key, "encrpteddata": DES-encrypted
			// parameters in Base64}.
			requestJsonObject.put("encrptedkey", symmetricKeyEncrpted);
			requestJsonObject.put("encrpteddata", paramStringEncrypted);
			
			StringEntity stringEntity = new StringEntity(requestJsonObject.toString(), HTTP.UTF_8);
			stringEntity.setContentEncoding(HTTP.UTF_8);
			stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			post.setEntity(stringEntity);
			HttpResponse httpResponse = client.execute(post);
			int result = httpResponse.getStatusLine().getStatusCode();
			// Reply handling matches the first overload: only 200 is read, and other statuses
			// besides 404 return null silently.
			if (result == 200) {//服务已找到
				httpResponse.addHeader("charset",HTTP.UTF_8);
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				String tmpStr = "";
				StringBuilder builder = new StringBuilder();
				while ((tmpStr = reader.readLine()) != null){
					builder.append(tmpStr+"\n");
				}
				inputStream.close();
				if(builder!=null){
					Log.i("json_str",builder.toString());
				}
				if(!"".equals(builder.toString())&&builder.toString()!=null){
					returnJsonObject = new JSONObject(builder.toString());
				}else{
					returnJsonObject=null;
			    }
			} else if(result==404){
				Toast.makeText(activity.getApplicationContext(), "很抱歉,服务不存在,请检查连接服务地址", Toast.LENGTH_LONG).show();
				Log.w("---服务不存在---", "");
				returnJsonObject=null;
			}
		}catch(UnsupportedEncodingException e){
			Toast.makeText(activity.getApplicationContext(), "编码格式异常", Toast.LENGTH_LONG).show();
			Log.w("---编码异常---", e.getMessage());
			returnJsonObject=null;
		}catch(ClientProtocolException e){
			Toast.makeText(activity.getApplicationContext(), "客户端协议异常", Toast.LENGTH_LONG).show();
			Log.w("---请求异常---", e.getMessage());
			returnJsonObject=null;
		}catch(IOException e){
			Toast.makeText(activity.getApplicationContext(), "很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络", Toast.LENGTH_LONG).show();
			Log.w("---网络异常---", e.getMessage());
			returnJsonObject=null;
		}catch(JSONException e){
			Toast.makeText(activity.getApplicationContext(), "数据格式异常！", Toast.LENGTH_LONG).show();
			Log.w("---解析异常---", e.getMessage());
			returnJsonObject=null;
		}catch(Exception e){
			// This extra catch also turns runtime failures, such as errors from the RSA step, into
			// a toast and a null result.
			Toast.makeText(activity.getApplicationContext(), "很抱歉,系统发生异常,请稍后重试！", Toast.LENGTH_LONG).show();
			Log.w("---其他异常---", e.getMessage());
			returnJsonObject=null;
		}finally{
			// Aborting in finally releases the connection after success or any failure; post stays
			// null only if the RSA step threw.
			if(client!=null && post!=null){
				//终止本次http连接
				post.abort();
			}
		}
		return returnJsonObject;
	}
	
	/**
	 * 对返回的json字符串进行解密
	 * @param activity
	 * @param encrpteddata,返回的json字符
	 * @param symmetricKey 生成对称密钥
	 * @return
	 */
	public static HashMap<String, Object> decryptData(Activity activity,String encrpteddata,String symmetricKey){
		// Reverses the payment request's protection: decodes the Base64 reply data, DES-decrypts
		// it with the same Base64 key text, parses the JSON and flattens one level.
		HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
		try {
			// Both inputs use NO_WRAP Base64 to match how the request side encoded them.
			byte[] decryptedByte=SigEncUtil.decryptDes(Base64.decode(encrpteddata.toString(), Base64.NO_WRAP),Base64.decode(symmetricKey,Base64.NO_WRAP));
			String decryptedString = new String(decryptedByte, "UTF-8");
			JSONObject dataJsonObject = new JSONObject(decryptedString);
			dataHashMap=getJSONToHashMap(dataJsonObject);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure returns an empty map rather than null, so an empty result is the only sign
		// that decryption or parsing failed.
		return dataHashMap;
	}
	
}
