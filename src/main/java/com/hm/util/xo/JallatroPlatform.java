/*
 * Reports game statistics events (device init, register, login, recharge) to a stats server. Each
 * post method builds a string map of the event fields and passes it through SignUtil.paraFilter
 * and SignUtil.createLinkString. It appends SignUtil.SIGN and takes the MD5 hex as the sign, then
 * fills a matching bean and serializes it with fastjson. postJallatroPlatform saves that JSON in
 * XoSdk.dbHelper, posts it on a new thread, and deletes the saved copy once a reply is read. The
 * instance methods read the static ctx, which getInstance sets, so getInstance must run before
 * them.
 */
package com.hm.util.xo;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jallatro.pay.util.PubUtils;
import com.brivalin.comm.XLog;
import com.brivalin.comm.XoSdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class JallatroPlatform 
{
	/**
	 * Application context shared by postRecharge, postregister and postlogin. It is replaced on
	 * every getInstance call.
	 */
	private static Context ctx;
	public static JallatroPlatform instance;
	/**
	 * Lowercase hex digits, indexed 0 to 15 by byteToHexString.
	 */
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
		"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

/**
 * Lazily creates the single instance. ctx is updated on every call, even when the instance already
 * exists, and it keeps the application context rather than the Activity.
 */
public static JallatroPlatform getInstance(Activity maActivity ) 
{
		ctx = maActivity.getApplicationContext();
		if (instance == null)
		{
			instance = new JallatroPlatform();
		}
		return instance;
	}

	/**
	 * Returns at once and posts json on a background thread. flag picks the endpoint: 1 register,
	 * 2 login, 3 recharge, 5 device init. When platform is nonzero, the JSON is first saved in
	 * dbHelper with flag as text. A send that fails before the reply is read therefore leaves that
	 * record behind.
	 */
	public static void postJallatroPlatform(final String json, final int flag , int platform)
	{
		if(platform != 0)XoSdk.dbHelper.insert(json, flag+"");
		
		new Thread() {
			public void run() 
			{
				InputStream is = null;
				HttpURLConnection connection = null;
				try 
				{
					URL getUrl = null;
					if(flag == 1)
					{
						getUrl = new URL("http://api.gamestats.example:8887/statsplatform/registerAction/register.do");
					}
					else if(flag == 2)
					{
						getUrl = new URL("http://api.gamestats.example:8887/statsplatform/loginAction/login.do");
					}
					else if(flag == 3)
					{
						getUrl = new URL("http://api.gamestats.example:8887/statsplatform/rechargeAction/recharge.do");
					}
					else if(flag == 5)
					{
						getUrl = new URL("http://api.gamestats.example:8887/statsplatform/DeviceInitAction/deviceinit.do");
					}

					connection = (HttpURLConnection) getUrl.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);

					OutputStream outStrm = connection.getOutputStream();
					DataOutputStream dos = new DataOutputStream(outStrm);
					dos.write(json.getBytes("UTF-8"));
					dos.flush();
					dos.close();
					is = connection.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte bytes[] = new byte[1024];
					int length;
					while ((length = is.read(bytes)) != -1) bos.write(bytes, 0, length);
					// Decoded with the platform default charset and only logged. Its content has
					// no effect on whether the saved record is deleted.
					String presult = new String(bos.toByteArray());
					XLog.v(presult+"====="+json);
					XoSdk.dbHelper.deleteJson(json);//删除失败重发记录
				} 
				catch (Exception e) 
				{
					// Any failure is only logged and nothing is retried here, so the dbHelper
					// record stays.
					XLog.v("event=" + e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					try {
						if(is!=null)is.close();
						if(connection!=null)connection.disconnect();
					} catch (IOException e) {
						XLog.v( "event=error=" + e.getMessage() );
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	
	
	/**
	 * Appends two hex digits per byte, so a 16-byte MD5 digest becomes 32 characters.
	 */
	private static String byteArrayToHexString(byte b[]) {
		StringBuffer resSb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			resSb.append(byteToHexString(b[i]));

		return resSb.toString();
	}

	/**
	 * Maps a signed byte to 0..255 and splits it into high and low nibble. For example, -1 becomes
	 * 255, giving 15 and 15, so "ff"; 10 gives 0 and 10, so "0a".
	 */
	private static String byteToHexString(byte b) {
		int n = b;
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as lowercase hex. On any exception, including a null str,
	 * it returns the empty string instead of throwing.
	 */
	public static String getMD5Str(String str) {
		String resStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			resStr = byteArrayToHexString(md.digest(str.getBytes("utf-8")));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resStr;
	}

	
	
	
	/**
	 * Builds and posts a recharge event with flag 3, and an empty channel falls back to
	 * PubUtils.getAppID. Any exception is printed, after which the event is neither saved nor
	 * sent.
	 */
	public void postRecharge(String accountid,String serverid, String channel,
			String amt,String gold,String goodid,String goodname,
			String testflag,String levelno,String orderid,String roleid,
			String recharge_type,String platformid)
	{
		try
		{
		    if(PubUtils.isEmpty(channel))channel = PubUtils.getAppID(ctx);
			String cDate = PubUtils.getNewCurrentTime();
			
			JallatroRecharge xoRecharge = new JallatroRecharge();
			xoRecharge.setAccountid(PubUtils.parseInt(accountid));
			xoRecharge.setAmt(amt);
			xoRecharge.setChannel(PubUtils.parseInt(channel));
			xoRecharge.setConnectionid(1);
			xoRecharge.setGameid( PubUtils.parseInt(PubUtils.getGameID(ctx)) );
			xoRecharge.setGold( PubUtils.parseInt(gold) );
			xoRecharge.setGoodid(goodid);
			// The bean keeps the URL-encoded name, while the signed map below decodes it back, so
			// the sign covers the raw name. For "Gold Pack", the JSON carries "Gold+Pack" and the
			// sign is computed over "Gold Pack".
			xoRecharge.setGoodname(URLEncoder.encode(goodname,"UTF-8"));
			xoRecharge.setLevelno( PubUtils.parseInt(levelno) );
			xoRecharge.setServerid( PubUtils.parseInt(serverid) );
			xoRecharge.setTestflag(testflag);
			xoRecharge.setOrderid(orderid);
			xoRecharge.setRoleid(roleid);
			xoRecharge.setRecharge_type(recharge_type);
			xoRecharge.setPlatformid(platformid);
			xoRecharge.setCreateDate(cDate);
			
			
			Map<String, String> map = new HashMap<String , String>();
			// Numeric fields are signed as the parsed int turned back into text, so the signed
			// value matches the int that fastjson writes.
			map.put("gameid", xoRecharge.getGameid()+"");
			map.put("connectionid", xoRecharge.getConnectionid()+"");
			map.put("serverid", xoRecharge.getServerid()+"");
			map.put("channel", xoRecharge.getChannel()+"");
			map.put("accountid", xoRecharge.getAccountid()+"");
			map.put("amt", xoRecharge.getAmt());
			map.put("gold", xoRecharge.getGold()+"");
			map.put("goodid", xoRecharge.getGoodid());
			map.put("goodname", URLDecoder.decode(xoRecharge.getGoodname(),"UTF-8"));
			map.put("testflag", xoRecharge.getTestflag());
			map.put("levelno", xoRecharge.getLevelno()+"");
			map.put("orderid", xoRecharge.getOrderid());
			map.put("roleid", xoRecharge.getRoleid());
			map.put("recharge_type", xoRecharge.getRecharge_type());
			map.put("platformid", xoRecharge.getPlatformid());
			map.put("createDate", xoRecharge.getCreateDate()+"");
			
			// The steps are filter, join, append SignUtil.SIGN, then MD5. The sign goes on the
			// bean only after every other field is set, and it is not in the map.
			map = SignUtil.paraFilter(map);
			String signstr = SignUtil.createLinkString(map, true, true)+SignUtil.SIGN;
			String sign = SignUtil.getMD5Str(signstr);
			XLog.v("sign="+sign);
			
			xoRecharge.setSign(sign);
			String obj = JSON.toJSONString( xoRecharge );
			postJallatroPlatform( obj , 3 , 1 );
		}
		catch(Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Builds and posts a register event with flag 1. Device code, model, OS and IP are read
	 * through PubUtils using the shared ctx.
	 */
	public void postregister(String accountid , String serverid
			, String channel , String roleid)
	{
		String cDate = PubUtils.getNewCurrentTime();
		
		if(PubUtils.isEmpty(channel))channel = PubUtils.getAppID(ctx);
		
		JallatroRegister xoRegister = new JallatroRegister();
		Map<String, String> map = new HashMap<String, String>();
		// The signed map holds accountid, serverid and channel as the caller's strings, while the
		// bean stores them after PubUtils.parseInt.
		map.put("accountid", accountid);
		map.put("gameid", PubUtils.getGameID(ctx));
		map.put("connectionid", "1");
		map.put("serverid", serverid);
		map.put("channel", channel);
		map.put("devicecode", PubUtils.getImei(ctx));
		map.put("models", PubUtils.getModels());
		map.put("opersystem", PubUtils.getSdkSystem());
		map.put("ip", PubUtils.getNetIp());
		map.put("roleid", roleid);
		map.put("createDate", cDate);
		
		map = SignUtil.paraFilter(map);
		String signstr = SignUtil.createLinkString(map, true, true)+SignUtil.SIGN;
		String sign = SignUtil.getMD5Str(signstr);
		
		xoRegister.setAccountid(PubUtils.parseInt(accountid));
		xoRegister.setChannel(PubUtils.parseInt(channel));
		xoRegister.setConnectionid(1);
		xoRegister.setDevicecode(PubUtils.getImei(ctx));
		xoRegister.setGameid(PubUtils.parseInt(PubUtils.getGameID(ctx)));
		xoRegister.setIp(PubUtils.getNetIp());
		xoRegister.setModels(PubUtils.getModels());
		xoRegister.setOpersystem(PubUtils.getSdkSystem());
		xoRegister.setServerid(PubUtils.parseInt(serverid));
		xoRegister.setRoleid(roleid);
		xoRegister.setCreateDate(cDate);
		xoRegister.setSign(sign);
		
		String obj = JSON.toJSONString(xoRegister);
		postJallatroPlatform( obj , 1 , 1 );
		
	}
	/**
	 * Static, so it can run without getInstance. It uses the passed context instead of ctx, and it
	 * signs only gameid, devicecode, models, opersystem and createDate before posting with flag 5.
	 */
	public static void postDeviceInit(Context context)
	{
		String cDate = PubUtils.getNewCurrentTime();
		
		JallatroDeviceInit jallatroDeviceInit = new JallatroDeviceInit();
		Map<String, String> map = new HashMap<String, String>();
		map.put("gameid", PubUtils.getGameID(context));
		map.put("devicecode", PubUtils.getImei( context ));
		map.put("models", PubUtils.getModels());
		map.put("opersystem", PubUtils.getSdkSystem());
		map.put("createDate", cDate);
		
		map = SignUtil.paraFilter(map);
		String signstr = SignUtil.createLinkString(map, true, true)
				+ SignUtil.SIGN;
		String sign = SignUtil.getMD5Str(signstr);
		
		jallatroDeviceInit.setDevicecode(PubUtils.getImei(context));
		jallatroDeviceInit.setGameid(PubUtils.parseInt(PubUtils.getGameID(context)));
		jallatroDeviceInit.setModels(PubUtils.getModels());
		jallatroDeviceInit.setOpersystem(PubUtils.getSdkSystem());
		jallatroDeviceInit.setCreateDate(cDate);
		jallatroDeviceInit.setSign(sign);
		
		String obj = JSON.toJSONString( jallatroDeviceInit );
		postJallatroPlatform( obj , 5 , 1 );
	}
	
	
	
	/**
	 * Builds a login event the same way as postregister, adding levelno, then logs the JSON and
	 * posts it with flag 2.
	 */
	public void postlogin(String accountid , String serverid
			, String channel , String levelno , String roleid)
	{
		if(PubUtils.isEmpty(channel))channel = PubUtils.getAppID(ctx);
		
		String cDate = PubUtils.getNewCurrentTime();
		
		JallatroLogin xoLogin = new JallatroLogin();
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountid", accountid);
		map.put("gameid", PubUtils.getGameID(ctx));
		map.put("connectionid", "1");
		map.put("serverid", serverid);
		map.put("channel", channel);
		map.put("levelno", levelno);
		map.put("roleid", roleid);
		map.put("devicecode", PubUtils.getImei(ctx));
		map.put("models", PubUtils.getModels());
		map.put("opersystem", PubUtils.getSdkSystem());
		map.put("ip", PubUtils.getNetIp());
		
		
		// The same cDate goes into both the map and the bean, so the signed timestamp matches the
		// one sent.
		map.put("createDate", cDate+"");
		
		map = SignUtil.paraFilter(map);
		String signstr = SignUtil.createLinkString(map, true, true)+SignUtil.SIGN;
		String sign = SignUtil.getMD5Str(signstr);
		
		xoLogin.setAccountid(PubUtils.parseInt(accountid));
		xoLogin.setChannel(PubUtils.parseInt(channel));
		xoLogin.setConnectionid(1);
		xoLogin.setDevicecode(PubUtils.getImei( ctx ));
		xoLogin.setGameid(PubUtils.parseInt(PubUtils.getGameID(ctx)));
		xoLogin.setIp(PubUtils.getNetIp());
		xoLogin.setLevelno(PubUtils.parseInt(levelno));
		xoLogin.setModels(PubUtils.getModels());
		xoLogin.setOpersystem(PubUtils.getSdkSystem());
		xoLogin.setServerid(PubUtils.parseInt(serverid));
		xoLogin.setRoleid(roleid);
		xoLogin.setCreateDate(cDate);
		xoLogin.setSign(sign);
		
		String obj = JSON.toJSONString(xoLogin);
		XLog.v("obj="+obj);
		postJallatroPlatform( obj , 2 , 1 );
	}
	
}
