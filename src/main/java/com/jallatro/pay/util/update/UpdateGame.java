/*
 * Keeps the payment configuration in static fields: carrier switches, buy type, discount, poll
 * delay and update flags. The constructor stores the context, opens the "paysdf" preferences and
 * starts a background thread. That thread builds a changeRecharge query and calls sendUrl. sendUrl
 * reloads cached carrier values through getIntValue when offline or when the request fails, and
 * otherwise passes the reply to exceJson. exceJson fills the statics, persists the carrier values
 * and, when "up" is true, hands download details to the registered IShowUpgrade. RechargeTypePay
 * reads delay and writes into the same statics.
 */
package com.jallatro.pay.util.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.jallatro.pay.Payment;
import com.jallatro.pay.util.RechargeTypePay;
import com.jallatro.pay.util.PubUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateGame {

	public final static String TAG = "UpdateGame";
	public static Context acTnew;// 上下文
	/**
	 * A value of -1 here and in the next three fields means nothing has been loaded yet;
	 * getIntValue also falls back to -1 for keys that were never saved.
	 */
	public static int chinaMobile = -1;// 中国移动
	public static int unicom = -1;// 中国联通
	public static int telicom = -1;// 中国电信
	public static int otherCharge = -1;// 三方支付
	/**
	 * Seconds between RechargeTypePay polls, replaced by the server's "time" value.
	 */
	public static long delay = 20;
public static double sale=0.0;//打折力度
	public static int buyType = -1;// 直接支付方式
	public static double discount = 0.0;// 渠道折扣
	public static UpdateGame instance;
public static String apkUrl;
	protected static String updateSendUrl = "http://203.0.113.10:8080/pay/changeRecharge";

	/**
	 * 设置支付配置服务器地址，如有变动可使用本方法重新设置（默认为 http://203.0.113.10:8080）
	 */
	public static void setHostPath(String path) {
		updateSendUrl = path + "/pay/changeRecharge";
		RechargeTypePay.QUERY_URL = path + "/pay/payconfirm";
	}

	/**
	 * Set only by exceJson, so they stay false until a server reply has been parsed.
	 */
	private static boolean isconfirm,isshowdialog,isupdate;
	public static SharedPreferences paysdf;

	/**
	 * 刷新更新对话框是否弹出回调
	 * 
	 * @param fresh 是否更新
	 * @param second 是否弹出对话框
	 */
	public void queryUpdateCallback(boolean fresh, boolean second) {
	}

	public UpdateGame(Context act) {
		acTnew = act;
		instance = this;
		paysdf = act.getSharedPreferences("paysdf", Context.MODE_PRIVATE);
		
		// The flag becomes true on the first construction and nothing shown resets it.
		if(!paysdf.getBoolean("isNewUser", false)){
			paysdf.edit().putBoolean("isNewUser", true).commit();
		}
		
		// thread is an instance field, so each new UpdateGame gets its own unstarted thread and
		// the isAlive check only guards this instance.
		if (!thread.isAlive())
			thread.start();
	
		// Version name in the key and version code in the value: name "1.2" and code 5 store "5"
		// under "versionCode1.2".
		setStringValue("versionCode"+PubUtils.getVersionName(acTnew, acTnew.getPackageName()), ""+PubUtils.getVersionCode(acTnew));
	}

	
	/*********************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * 查询渠道组件回调
	 * 
	 */

	private IShowUpgrade showUpgrade;

	// 处理检查渠道更新
	public void setShowUpgrade(IShowUpgrade sUpgrade) {
		this.showUpgrade = sUpgrade;
	}
	
	/***
	 * 更新下载
	 * */
	public void updateDownLoad(final String url, final String urlName,final String apkName) {
		apkUrl=url;
		try {
			// Runs on a new thread and uses the static acTnew, so a constructor must have run
			// first.
			new Thread(new Runnable() {

				@Override
				public void run() {
					TgGameBean tgg = new TgGameBean();
					tgg.setAdid(System.currentTimeMillis() + "");
					tgg.setTitle(apkName);
					tgg.setApkUrl(url);
					tgg.setContent("");
					tgg.setAdid("1");
					
					DownLoadUtil.getInstance().downLoadAPK(tgg, acTnew);
				}
			}).start();

			try {
				// new Handler() binds to the calling thread's Looper and throws when that thread
				// has none; the inner catch absorbs that case.
				new Handler().post(new Runnable() {
					public void run() {
						Toast.makeText(acTnew, "开始下载..", Toast.LENGTH_SHORT).show();
					}
				});

				
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	/***
	 * 
	 * 设置更新信息
	 * */

	public void ReadDate(JSONObject json) {
		exceJson(json);
	}

	// 发送请求进行AppStatus
	public void sendUrl(String orderurl) {

		// When offline, the fields are filled from the values cached by setIntValue instead.
		if (!PubUtils.IsHaveInternet(acTnew)) {
			getIntValue();

		} else {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout",
					8000);
			httpClient.getParams()
					.setParameter("http.socket.timeout", 8000);
			try {
				HttpGet httpGet = new HttpGet(orderurl);
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					String content = EntityUtils.toString(responseEntity);
					try {
						final JSONObject json = new JSONObject(content);
						exceJson(json);
					} catch (final Exception e) {
						e.printStackTrace();
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				getIntValue();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

	// 处理json
	public void exceJson(JSONObject json) {
		// Every getX throws when its key is missing and the outer catch swallows it, so fields
		// read before the missing key take new values while later ones keep old values.
		try {

			chinaMobile = json.getInt("chinaMobile");
			unicom = json.getInt("unicom");
			telicom = json.getInt("telicom");
			otherCharge = json.getInt("otherChargeType");
			delay = json.getLong("time");
			buyType = json.getInt("game");
			discount = json.getDouble("discount");
			isconfirm=json.getBoolean("isconfirm");
			isupdate=json.getBoolean("isupdate");
			isshowdialog=json.getBoolean("isshowdialog");
			
			// Runs before the "up" check; a subclass can override queryUpdateCallback to receive
			// the update flags.
			queryUpdateCallback(isupdate,isshowdialog);

			setIntValue(chinaMobile, unicom, telicom, otherCharge);

			// A missing "up" key throws here, which skips the upgrade path after the values were
			// already saved.
			boolean isUpdate = json.getBoolean("up");
			if (!isUpdate) {
				return;
			}

			final String title = json.getString("title");
			final String url = json.getString("url");
			final String type = json.getString("type");
			final String items = json.getString("items");
			final String name = json.getString("name");
			
			
			if(showUpgrade==null)return;		
			try {
				if(url.substring(url.lastIndexOf("/") + 1, url.length()).length()>0){
					showUpgrade
					.showUpgrade(
							isUpdate,
							url,
							type,
							title,
							items,
							url.substring(url.lastIndexOf("/") + 1,
									url.length()));
				}else{
					showUpgrade.showUpgrade(isUpdate, url, type, title, items,name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				// Sends package, version, device, support and spending data, with an empty uid.
				String url = updateSendUrl + "?pname=" + acTnew.getPackageName()
						+ "&version=" + PubUtils.getVersionCode(acTnew) + "&gid="
						+ PubUtils.getGameID(acTnew) + "&app="
						+ PubUtils.getAppID(acTnew) + "&ope="
						+ PubUtils.getIMSI(acTnew) + "&imei="
						+ PubUtils.getImei(acTnew) + "&support="
						+ getPaySupport() +  "&daymoney="
						+ PubUtils.getBuyDayRecord(UpdateGame.paysdf, PubUtils.getIMSINUM(acTnew)) + "&monthmoney="
						+ PubUtils.getBuyMonthRecord(UpdateGame.paysdf, PubUtils.getIMSINUM(acTnew)) +
						"&uid=";


				sendUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});

	public static boolean getConfirm() {
		return isconfirm;
	}

	public void setNoNotworkState(){
		
		if(paysdf.getBoolean("isNewUser", false)){
			
			if(!PubUtils.IsHaveInternet(acTnew)){
			}
			
		}
		
	}
	
	
	/**
	 * Carrier values joined with "|": 1, 0, -1, 2 gives "1|0|-1|2".
	 */
	public static String getPayCharge() {
		return "" + chinaMobile + "|" + unicom + "|" + telicom + "|"
				+ otherCharge;
	}

	/**
	 * Six support flags in fixed order: MG, MM, Unicom, Telecom, Alipay, WeChat, joined with
	 * commas.
	 */
	public static String getPaySupport() {
		return "" + Payment.ydMGSupport + ","	+ Payment.ydMMSupport + "," + Payment.ltSupport + ","	+ Payment.dxSupport  + "," + Payment.otherAlipaySupport + "," + Payment.otherWXSupport ;
		
	}

	/**
	 * Does nothing before paysdf exists. The fourth value is saved under "otherCharge", not the
	 * JSON name "otherChargeType".
	 */
	public static void setIntValue(int chinaMobile, int unicom, int telicom,
			int otherChargeType) {
		if (paysdf != null) { 

			SharedPreferences.Editor editor = paysdf.edit();

			editor.putInt("chinaMobile", chinaMobile);
			editor.putInt("unicom", unicom);
			editor.putInt("telicom", telicom);
			editor.putInt("otherCharge", otherChargeType);

			editor.commit();
		}
	}

	public static int getBuyType() {
		return buyType;
	}

	public static double getDiscount() {
		return discount;
	}

	public static boolean getIsconfirm() {
		return isconfirm;
	}
	
	public static boolean getIsupdate() {
		return isupdate;
	}

	public static boolean getIsshowdialog() {
		return isshowdialog;
	}

	public static double getSale() {
		return sale;
	}

	/**
	 * Leaves the fields untouched when paysdf is null.
	 */
	public void getIntValue() {
		if (paysdf != null) {
			chinaMobile = paysdf.getInt("chinaMobile", -1);
			unicom = paysdf.getInt("unicom", -1);
			telicom = paysdf.getInt("telicom", -1);
			otherCharge = paysdf.getInt("otherCharge", -1);
		}
	}

	public void setStringValue(String key, String value) {
		if (paysdf != null) {

			SharedPreferences.Editor sharedata = paysdf.edit();

			sharedata.putString(key, value);

			sharedata.commit();
		}
	}

	public String getStringValue(String key) {
		if (paysdf != null) {		
			// Returns null when the key was never stored.
			return paysdf.getString(key, null);
		} else {
			return null;
		}

	}

	/**
	 * Returns only the minute part of start minus endt, not the total minutes: a gap of 1 day, 2
	 * hours and 5 minutes gives 5. A date that fails to parse gives 1.
	 */
	private long compare_date(String start, String endt) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long diff = 1;
		try {
			Date begin = dfs.parse(endt);
			Date end = dfs.parse(start);
			long between = (end.getTime() - begin.getTime());// 得到两者的毫秒数

			long day = between / (24 * 60 * 60 * 1000);
			long hour = (between / (60 * 60 * 1000) - day * 24);
			long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);

			diff = min;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return diff;
	}
}
