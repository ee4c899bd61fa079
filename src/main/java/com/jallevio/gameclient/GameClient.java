/*
 * Connects native game code to platform services in one activity. Native code calls sendCommand
 * with a command ID and a string. The command is posted to a handler and passed to an overridable
 * method. Each outcome returns through an on... callback into onResult and the native postResult.
 * By default login, logout and pay report success at once and the SDK query reports no SDK.
 * updateNotificationFile writes the schedule file that NotificationService reads.
 */
package com.jallevio.gameclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.jallevio.deltaxadapteractivity.DeltaXAdapterActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameClient extends DeltaXAdapterActivity
{
	/**
	 * Command IDs accepted by sendCommand; GETPID is answered there and never reaches the handler.
	 */
	static final int LOGIN		= 0x1;
	static final int LOGOUT		= 0x2;
	static final int PAY		= 0x3;
	static final int SUBMITROLEINFO = 0x5;
	static final int SWITCHACCOUNT= 0x6;
	static final int UPDATENOTIFICATIONFILE = 0x7;
	static final int CREATEROLE= 0x8;
	static final int GETPID = 0x9;
	static final int SHARE = 0xa;	
	static final int FLAUNT = 0xb;
	
	/**
	 * Result IDs handed to postResult, numbered apart from the command IDs, so one value can mean
	 * different things in each set.
	 */
	static final int SWITH_ACCOUNT_SUCCESS = 0x0;
	static final int SWITH_ACCOUNT_FAILED = 0x1;
	static final int LOGIN_SUCCESS	= 0x2;
	static final int LOGIN_FAILED 	= 0x3;
	
	static final int PAY_SUCCESS 	= 0x4;
	static final int PAY_FAILED  	= 0x5;
	static final int WITH_SDK  	= 0x6;
	static final int WITHOUT_SDK  	= 0x7;
	
	static final int LOGOUT_SUCCESS = 0x8;
	static final int PID = 0x9;
	
	/**
	 * BEWITHSDK is the command ID that triggers queryWithSDK.
	 */
	static final int BEWITHSDK = 0x4;
	static final int ACCOUNT_INVALID = 0x1;
	static final int NETWORK_INVALID = 0x3;
	static final int TIME_OUT	= 0x2;
	static final int USER_CANCEL = 0x5;
	static final int CONTEXT_INVALID = 0x4;
	static final int UNKNOW	= 0x6;
	private Handler m_cmdHandler;
	
	public GameClient() 
	{
		super("ShellClient");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A Handler built without a Looper binds to the thread running onCreate, so commands sent
		// from any thread run there; sendCommand needs onCreate to have assigned it first.
		m_cmdHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN:
					login((String)msg.obj);
					break;
				case LOGOUT:
					logout((String)msg.obj);
					break;
				case PAY:
					pay((String)msg.obj);
					break;
				case SUBMITROLEINFO:
					submitRoleInfo((String)msg.obj);
					break;
				case BEWITHSDK:
					queryWithSDK();
					break;
				case UPDATENOTIFICATIONFILE:
					updateNotificationFile((String)msg.obj);
					break;
				case SWITCHACCOUNT:
					switchAccount();
					break;
				case CREATEROLE:
					createRole((String)msg.obj);
					break;
				case FLAUNT:
					flaunt((String)msg.obj);
					break;
				case SHARE:
					share((String)msg.obj);
					break;
				default:
					break;
				}
				
			}
		};
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * @Description : 用户登录，如果登录成功随后调用onLoginSuccess回调
	 * @param account:账号信息字符串
	 * @return void
	 */	
	protected void login(String account) 
	{
		// Accepts any input and returns it unchanged as the account info.
		onLoginSuccess(account);
	}

	protected void setCurServer(String server){
		
	}
	/**
	 * @Description :用户注销，如果注销成功随后调用onLogoutSuccess回调
	 * @return void
	 */
	protected void logout(String str)
	{
		onLogoutSuccess();
	}

	protected void share(String str) 
	{
		
	}

	protected void flaunt(String str) 
	{		
	}
	/** 
	 *  
	 * 支付功能，如果成功需调用onPaySuccess回调，如果错误需调用onPayFailed回调
	 * 
	 */
	protected void pay(String param)
	{
		// Reports success and echoes param back as the result.
		onPaySuccess(param);
	}


	/**
	 *
	 * 查询是否有SDK
	 * 有的话调用onWithSDK()，没有调用onWithoutSDK()
	 * @return void
	 */
	protected void queryWithSDK()
	{
		onWithoutSDK();
	}
	
	/**
	 * @Description 提交游戏信息给sdk
	 */
	protected  void submitRoleInfo(String param){
		
	}
	
	/**
	 * @Description 切换账号
	 */
	protected void switchAccount(){
		
	}
	
	/**
	 * @Description 创建游戏角色
	 */
	protected void createRole(String param){
		
	}
	
	/**	
	 * @Description 创建localnotification service的intent
	 * @return localnotification service的intent
	 */
	
	protected Intent getNotifyServiceIntent(){
		return new Intent(this, NotificationService.class);
	}
	
	/**	
	 * @Description更新本地通知提醒配置文件
	 * @param 本地通知提醒配置文件的内容
	 * @return void
	 */
	protected void updateNotificationFile(String fileContext){
		// Stopping the service before the write and starting it after means a new instance
		// re-reads the file in its onCreate.
		final Intent notifyService = getNotifyServiceIntent();
		stopService(notifyService);
		try {
			// MODE_PRIVATE replaces earlier content; the bytes use the platform default charset,
			// as the reading side does.
			FileOutputStream out = openFileOutput("NotificationCfg.txt", MODE_PRIVATE);	
			out.write(fileContext.getBytes());
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startService(notifyService);
	}
	

	protected void onSwitchAccountSuccess(String info)
	{	
		onResult(SWITH_ACCOUNT_SUCCESS, info);
	}
	
	protected void onSwitchAccountFailed(String info){
		onResult(SWITH_ACCOUNT_FAILED, info);
	}
	
	/**
	 * @Description 登录成功后调此函数
	 * @param info: 登录成功返回的账号信息
	 * @return void
	 */
	protected void onLoginSuccess(String info)
	{
		onResult(LOGIN_SUCCESS, info);
	}
	/**
	 * @Description 登录不成功调此函数
	 * @param accoutInfo : 错误信息，如果没有提供null
	 * @return void
	 */
	protected void onLoginFailed(String accoutInfo)
	{
		onResult(LOGIN_FAILED, accoutInfo);
	}
	
	protected void onPaySuccess(String info)
	{
		onResult(PAY_SUCCESS, info);	
	}
	
	protected void onPayFailed(String param)
	{
		onResult(PAY_FAILED, param);
	}
	
	/**
	 * @Description 如果有SDK，查询回调
	 */
	protected void onWithSDK()
	{
		onResult(WITH_SDK, null);
	}
	/**
	 * @Description 查询无SDK回调
	 */
	protected void onWithoutSDK()
	{
		onResult(WITHOUT_SDK, null);
	}
	
	protected void onLogoutSuccess() {
		
		onResult(LOGOUT_SUCCESS, null);	
		
	}
		
	
	protected void onGetSDKName(String name)
	{
		// GETPID doubles as the result ID; its value 9 equals PID.
		onResult(GETPID, name);
	}
	
	public void sendCommand(final int cmdID, final String paramString)
	{
		if(cmdID == GETPID)
		{	
			// Answered at once on the caller's thread, so this result can arrive before earlier
			// posted commands finish.
			onGetSDKName("");
		}
		else
		{
			// obtainMessage stores paramString in msg.obj, which handleMessage casts back; IDs the
			// switch does not list are dropped.
			m_cmdHandler.sendMessage(m_cmdHandler.obtainMessage(cmdID, paramString));
		}
	}
	
	// passes the value to native code as a zero-terminated char array
	private void onResult(int resultID, String objString){
		// Example: "ab" gives {'a','b','\0'}; null gives {'\0'}, so native code sees null and an
		// empty string alike.
		char[] objChars = new char[objString != null? objString.length()+1: 1];
		if(objString != null)
			objString.getChars(0, objString.length(), objChars, 0);
		objChars[objString != null? objString.length(): 0]='\0';
		postResult(resultID, objChars);
	}
	
	private native void postResult(int resultID, char[] objString);
	
}
