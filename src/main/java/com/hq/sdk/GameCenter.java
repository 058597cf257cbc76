/*
 * Bridges a Cocos2d-x game to LilithSDK: the game calls methods on one shared instance with JSON
 * strings, and results come back through a GameListener. Init must run first, because it stores
 * the activity and listener that later methods dereference and registers mObserver. That observer
 * turns the SDK's login, bind and pay callbacks into listener or HQPlatform calls. Role and report
 * methods parse their JSON, keep the latest user and server ids in fields, and forward positional
 * string arrays to the SDK's report calls. OrderGoods keeps the order JSON so the pay callback can
 * return its orderId, and onDestroy unregisters the observer.
 */
package com.hq.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lilith.sdk.LilithSDK;
import com.lilith.sdk.SDKObserver;
import com.lilith.sdk.base.model.UserInfo;
import com.lilith.sdk.common.constant.LoginType;
import com.lilith.sdk.common.constant.PayType;
import com.lilith.sdk.common.util.AppUtils;
import com.lilith.sdk.common.util.DeviceUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.utils.HQDialog;
import org.cocos2dx.utils.HQPlatform;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenter {
	private static final String TAG = "GameCenter";
	/**
	 * Created lazily by getInstance, so the fields below are shared by every caller through this
	 * one object.
	 */
	private static GameCenter instance = null;
	private Cocos2dxActivity mActivity = null;
	private GameListener mListener = null;
	/**
	 * Registered with the SDK in Init and removed in onDestroy; its callbacks rely on mListener
	 * and mActivity already being set.
	 */
	public final SDKObserver mObserver = new SDKObserver()
	{
		/**
		 * SDK登录完成回调
		 * @param userId, 用户ID
		 * @param token, SDK内部token
		 * @param type, 用户登录方式
		 */
		@Override
		protected void onLoginFinish(final long userId, final String token, final LoginType type) 
		{
			super.onLoginFinish(userId, token, type);
			// Builds the login result JSON by hand. For example, userId 42 and token "abc" give
			// {"code": "1000", "msg": "success", "token": "abc", "userId": "42"}.
			String result = String.format("{\"code\": \"1000\", \"msg\": \"success\", \"token\": \"%s\", \"userId\": \"%s\"}", token, ""+userId);
			GameCenter.this.mListener.onLoginFinished(result);
		}

		/**
		 * SDK绑定完成结果，在UI线程通知游戏
		 * @param result, 是否绑定成功
		 * @param uid, 用户ID
		 * @param usertoken, SDK内部token
		 * @param type, 用户绑定的方式
		 */
		@Override
		protected void onBindFinish(final boolean result, final long uid, final String usertoken, final LoginType type)
		{
			super.onBindFinish(result, uid, usertoken, type);
			
			// The boolean outcome becomes 1 for success or 0 for failure before it is handed to
			// HQPlatform on the UI thread.
			final int fRetCode = result ? 1 : 0;
			GameCenter.this.mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	HQPlatform.LilithBindFinish(fRetCode);
	            }		
			});		
		}

		/**
		 * SDK支付完成回调，把结果和订单号通知游戏: 1000为支付成功, 1001为未支付
		 */
		@Override
		protected void onPayFinish(final boolean result, final int payCode, final String payDetail, final PayType payType)
		{
			super.onPayFinish(result, payCode, payDetail, payType);
			// Reports 1000 on success and 1001 otherwise, with the orderId saved by the latest
			// OrderGoods call. mOrderInfo must be set before any pay result arrives.
			GameCenter.this.mListener.onPayFinished(result ? 1000 : 1001, GameCenter.this.mOrderInfo.optString("orderId"));
		}
	};
	
	// 保存之前登录的UserID
	private String mUserId = "";	
	/**
	 * Holds the latest ids set by CreateRole, EnterGame or RoleLogin. A failed parse leaves the
	 * previous values in place, and reports still send them.
	 */
	private String mSvrId ="";
	
	/**
	 * Copy of the last order request, kept so onPayFinish can return its orderId.
	 */
	private JSONObject mOrderInfo = null;
	
	private GameCenter() {
	}
	
	public static GameCenter getInstance() {
		if (instance == null) {
			instance = new GameCenter();
		}
		
		return instance;
	}
	
	/**
	 * Must be called before any other method, since later calls dereference mActivity and
	 * mListener.
	 */
	public void Init(Cocos2dxActivity activity, GameListener listener) {
		this.mActivity = activity;
		this.mListener = listener;
		
		LilithSDK.getInstance().addSDKObserver(mObserver);
		
		// 延迟1秒后通知初始化完成
		new Thread(
				new Runnable() {
                    @Override
                    public void run() {	
						try {
							// Initialization is reported as done after a fixed one-second delay,
							// not after any SDK check. onInitialized(1000) therefore arrives on
							// this background thread, not the UI thread.
							Thread.sleep(1000);
							GameCenter.this.mListener.onInitialized(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }	
				}	
		).start();
	}
	
	//登入
	public void Login() {
		// The SDK login starts from the GL thread, and its result arrives later through
		// mObserver.onLoginFinish.
		mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
		        LilithSDK.getInstance().startLogin(mActivity);
            }
        });
	}
	
	public void Logout() {
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
    			// No SDK logout call is made; the listener simply receives 1000 on the UI thread.
    			GameCenter.this.mListener.onLogoutFinished(1000);
            }
        });
	}
	
	public void CreateRole(String params) {
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(params);
			mUserId  = jsonObj.getString("userId");
			mSvrId  = jsonObj.getString("svrId");					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, TAG+".CreateRole() mUserId "+mUserId+", mSvrId " +mSvrId);
		Log.d(TAG, TAG+".CreateRole() params "+params);
		
		// Sends the server id before the user id, so userId "42" and svrId "7" go out as {"7",
		// "42"}.
		LilithSDK.getInstance().report("role_create", "ildkfl", new String[]{mSvrId, mUserId});
		
	}
	
	public void EnterGame(String params) {

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(params);
			// Only records the ids; unlike CreateRole, nothing is reported.
			mUserId  = jsonObj.getString("userId");
			mSvrId  = jsonObj.getString("svrId");					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, TAG+".EnterGame() mUserId "+mUserId+", mSvrId " +mSvrId);
		Log.d(TAG, TAG+".EnterGame() params "+params);
	}
	
	public void OrderGoods(String params) {

		Log.d(TAG, TAG+".OrderGoods() "+params);
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(params);
			// The order info is stored before the required fields are read. A request missing
			// orderId still replaces the previous order info but starts no payment.
			mOrderInfo = new JSONObject(params);
			final String orderId  = jsonObj.getString("orderId");
			final String goodId  = jsonObj.getString("goodId");
			// The price is converted to hundredths and truncated by the int cast, so 6.0 becomes
			// 600.
			final int price = (int)(jsonObj.getDouble("price")*100);
			LilithSDK.getInstance().startPay(mActivity, goodId, price, orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void ShowFloatIcon(boolean flag) {
	}
	
	public void SaveLog(String params) {
		
		Log.d(TAG, TAG+".SaveLog() "+params);
		
	}
	
	public void ShowUserSettings() {
		
		Log.d(TAG, TAG+".ShowUserSettings()");
		
	}
	
	public boolean HasExitPage() {
		
		return false;
	}
	
	public void ShowContactUs(final int ServerId) {
	}
	
	public void ExitGame(final String title, final String message, final String btnExitTitle, final String btnCancelTitle) {
		
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				HQDialog hqDialog = new HQDialog(mActivity)
						.setMessage(message)
						.setTitle(title);

				HQDialog.HQDialogListener hqDialogListener = new HQDialog.HQDialogListener()
				{
                    @Override
                    public void onDismiss(HQDialog dialog, int whichButton) {
                    	// After negation, only a callback value of -1 counts as the exit choice,
                    	// which finishes the activity and ends the process. Any other value just
                    	// closes the dialog.
                    	whichButton = whichButton * -1;
                    	if (whichButton == 1) {
                    		mActivity.finish();
							Cocos2dxHelper.terminateProcess();
                    	}
                    	System.out.println(TAG +".ExitGame() HQDialogListener() onDismiss() "+whichButton);
                    }
                };

				hqDialog.setListener(hqDialogListener);
				// Buttons are added in order, exit first and then cancel.
				hqDialog.addAlertButton(btnExitTitle);
				hqDialog.addAlertButton(btnCancelTitle);
				hqDialog.show();
			}
		});
		
	}
	
	public void Role_levelUp(String params){
		
		String roleLevel = "";
		
		try {
			JSONObject jsonObj = new JSONObject(params);
			// A missing roleLevel leaves the empty string, and that empty string is still
			// reported.
			roleLevel = jsonObj.getString("roleLevel");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		Log.d(TAG, TAG+".Role_levelUp() roleLevel "+roleLevel);
		Log.d(TAG, TAG+".Role_levelUp() params "+params);
		
		LilithSDK.getInstance().report("role_levelup", "ani3x2", new String[]{roleLevel});
	}
	

	public void Vip_levelup(String params){
		
		String vipLevel = "";
		
		try {
			JSONObject jsonObj = new JSONObject(params);
			// As with roleLevel, a parse failure still reports an empty vipLevel.
			vipLevel = jsonObj.getString("vipLevel");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		Log.d(TAG, TAG+".Vip_levelup() vipLevel "+vipLevel);
		Log.d(TAG, TAG+".Vip_levelup() params "+params);
		
		LilithSDK.getInstance().report("vip_levelup", "vpaa2c", new String[]{vipLevel});
	}
	
	public void RoleLogin(String params){
		
		try {
			JSONArray jsar = new JSONArray(params);
			// Expects an array whose first element's value is the user id and whose second is the
			// server id, such as [{"value":"42"},{"value":"7"}]. Any parse error keeps the
			// previous ids.
			JSONObject jsob = jsar.getJSONObject(0);
			JSONObject jsob1 = jsar.getJSONObject(1);
			 
			mUserId = jsob.getString("value");
			mSvrId = jsob1.getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}		

		Log.d(TAG, TAG+".Role_login() mUserId "+mUserId+", mSvrId " +mSvrId);
		Log.d(TAG, TAG+".Role_login() params "+params);
		
		LilithSDK.getInstance().report("role_login", "ugc98k", new String[]{mSvrId, mUserId});
	}
	
	public void LilithReport(String name, String taghash, String params) {
		try {
			JSONArray jsar = new JSONArray(params);
			// Flattens [{"value":"a"},{"value":"b"}] into {"a","b"} in array order. An element
			// without a value aborts the whole report.
			String[] paraStr = new String[jsar.length()];
			for(int i=0;i<jsar.length();i++){
			   paraStr[i] = jsar.getJSONObject(i).getString("value");
			   Log.d(TAG, TAG+".LilithReport() paramsStr["+i+"]:"+paraStr[i]);			 
			}
			
			Log.d(TAG, TAG+".LilithReport() name "+name+",token" +taghash);
			Log.d(TAG, TAG+".LilithReport() params "+params);
			
			LilithSDK.getInstance().report(name, taghash, paraStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void LilithReportToLilith(String name, String params) {
		try {
			JSONArray jsar = new JSONArray(params);
			// Same flattening as LilithReport, but only the name and values are sent, with no tag.
			String[] paraStr = new String[jsar.length()];
			for(int i=0;i<jsar.length();i++){
			   paraStr[i] = jsar.getJSONObject(i).getString("value");
			   Log.d(TAG, TAG+".LilithReportToLilith() paramsStr["+i+"]:"+paraStr[i]);			 
			}
			
			Log.d(TAG, TAG+".LilithReportToLilith() name "+name);
			Log.d(TAG, TAG+".LilithReportToLilith() params "+params);
			
			LilithSDK.getInstance().reportToLilith(name, paraStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void LilithReportToLilithImmediate(String name, String params) {
		try {
			JSONArray jsar = new JSONArray(params);
			// Same flattening again; the values go to the SDK's immediate variant of the report.
			String[] paraStr = new String[jsar.length()];
			for(int i=0;i<jsar.length();i++){
			   paraStr[i] = jsar.getJSONObject(i).getString("value");
			   Log.d(TAG, TAG+".LilithReportToLilithImmediate() paramsStr["+i+"]:"+paraStr[i]);			 
			}
			
			Log.d(TAG, TAG+".LilithReportToLilithImmediate() name "+name);
			Log.d(TAG, TAG+".LilithReportToLilithImmediate() params "+params);
			
			LilithSDK.getInstance().reportToLilithImmediate(name, paraStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bundle keys by position: the value of array element i is stored under helpKeys[i], so
	 * element 0 becomes "actor ID" and element 7 becomes "isEnterGame".
	 */
	private String [] helpKeys = {"actor ID", "actor name", "server ID", "actor Level", "VIP Level", "create time", "last login time", "isEnterGame"};
	public void ShowHelp(String params) {

		try {
			JSONArray jsar = new JSONArray(params);
			Bundle bundle = new Bundle();

			for(int i=0;i<jsar.length();i++){
				String paraStr = jsar.getJSONObject(i).getString("value");
			    if(helpKeys[i] != null){
			    	bundle.putString(helpKeys[i], paraStr);
			    	Log.d(TAG, TAG+".ShowHelp inmdex:"+i+",helpKey:"+helpKeys[i]+",paramsStr:"+paraStr);
			    }
			}
			
			LilithSDK.getInstance().showFAQs(mActivity,bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void SwitchAccount() {
		LilithSDK.getInstance().startSwitchAccount(mActivity);
	}
	
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
    public void onResume(){
        // Forwards the activity's resume and pause to the SDK. The other lifecycle hooks below do
        // nothing.
        LilithSDK.getInstance().reportResume(mActivity);
    }
 
    public void onPause(){
        LilithSDK.getInstance().reportPause(mActivity);
    }
     
    
    public void onStart(){
       
    }
 
    public void onStop(){
        
    }
     
    public void onDestroy(){
        // Unregisters the observer added in Init so no further SDK callbacks reach this object.
        LilithSDK.getInstance().removeSDKObserver(mObserver);
    }
 
    
    public void OnNewIntent(Intent intent)
    {
        
    }
    
    public void OnCustomEvent(int i)
    {
    	
    }
    
    public String GetPackageName()
    {
    	return mActivity.getPackageName();
    }
    
    public String GetAppVersion()
    {
    	return AppUtils.getVersionName(mActivity);
    }
    
    public String GetDeviceModel()
    {
    	return DeviceUtils.getDeviceModel();
    }
    
    public String GetOSVersion()
    {
    	return DeviceUtils.getOSVersion();
    }
    
    public String GetAndroidID()
    {
    	return DeviceUtils.getAndroidId(mActivity);
    }
    
    public void InitGoogleAID()
    {
		new Thread(
				new Runnable() {
                    @Override
                    public void run() {	
                    	
						// The id is looked up on a new thread. The listener receives it, or an
						// empty string when none comes back, on that background thread.
						String aid = DeviceUtils.getGoogleAdId(mActivity);
						Log.d(TAG, TAG+".GetGoogleAID() aid:"+aid);
						if (aid != null) {
							GameCenter.this.mListener.initGoogleAIDDone(aid);
						} else {
							GameCenter.this.mListener.initGoogleAIDDone("");
						}
                    }	
				}	
		).start();

    }

//	以下为绑定相关接口
	/**
	 * 查询当前用户是否绑定了对应的账号
	 * @param bindType, 绑定方式, 2为Google, 其他为Facebook
	 * @return false, 当前用户未绑定对应账号; 否则为true
	 */
	public boolean LilithHasBind(int bindType)
	{
		// Returns true when there is no current user info. Otherwise it is true only if the user's
		// login types include Google (bindType 2) or Facebook (any other value).
		UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
		if(userInfo != null)
		{
			LoginType loginType = LoginType.TYPE_FACEBOOK_LOGIN;
			if(bindType == 2)
			{
				loginType = LoginType.TYPE_GOOGLE_LOGIN;
			}
			if(!userInfo.containsLoginType(loginType))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * @param bindType, 对应绑定的方式
	 */
	public void LilithBindAccount(int bindType)
	{
		// Uses the same bindType mapping as LilithHasBind; the outcome comes back through
		// mObserver.onBindFinish.
		LoginType loginType = LoginType.TYPE_FACEBOOK_LOGIN;
		if(bindType == 2)
		{
			loginType = LoginType.TYPE_GOOGLE_LOGIN;
		}
		LilithSDK.getInstance().bindLogin(mActivity, loginType);
	}

}
