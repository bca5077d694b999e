/*
 * Wraps one pooled Apache HttpClient in a lazily created shared instance and offers GET and POST
 * helpers that send form fields, query strings, multipart entities or Base64 file data, returning
 * the body as a string or a stream. Most helpers follow the same path: build the parameter list,
 * optionally add the device and app fields from addCommonData and a time-based o_key/token pair
 * from getToken, execute, log elapsed time through SystemUtils, then reject any status other than
 * 200 with an HttpException after draining the entity. Device id, version code and version name
 * are cached in static fields shared by every instance once first read.
 */
package network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import commons.MyLog;
import commons.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseRequest {
	public static final String TAG = BaseRequest.class.getSimpleName();
	/**
	 * Cached after the first successful lookup and static, so every instance and every later
	 * Context share the same value; null means not yet read or the lookup failed, and the next
	 * getter call tries again.
	 */
	private static String mStrImei = null;
	private static String mVerCode = null;
	private static String mVerName = null;
	private Context mContext;
	private DefaultHttpClient client;
	private static BaseRequest mBaseRequest = null;
	/**
	 * Indexed by one decimal digit in getToken, so it must keep exactly ten entries; digit 0 maps
	 * to the first entry and 9 to the last.
	 */
	public static final String[] secretKeyArray = { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J" };

	public DefaultHttpClient getClient() {
		return client;
	}

	/**
	 * Creates the shared instance with the first Context passed; later calls return that instance
	 * and ignore their argument, so the stored Context is always the one from the first call.
	 */
	public static BaseRequest getInstance(Context context) {
		if (mBaseRequest == null)
			mBaseRequest = new BaseRequest(context);
		return mBaseRequest;
	}

	public BaseRequest(Context context) {
		this.mContext = context;

		// Every request on this client shares these settings: HTTP/1.1 with UTF-8 content, no
		// Expect: 100-continue handshake, a fixed browser user agent, up to 200 pooled connections
		// per route, and 30-second limits for waiting on the pool, connecting and reading.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// 设置最大连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(200);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		// 设置获取连接的最大等待时间
		ConnManagerParams.setTimeout(params, 30000);
		// 设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		// 设置读取超时时间
		HttpConnectionParams.setSoTimeout(params, 30000);
		// 设置连接池协议
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The thread-safe manager lets several threads run requests on this one client at once,
		// each leasing its own pooled connection.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		client = new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Sends a form-encoded POST whose fields are, in order, the common device fields, actionType,
	 * jsonString, o_key and token.
	 */
	public String postJsonString(String actionType, String jsonString,
			String url) throws HttpException, IOException {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		// 加入公用数据paramsList
		addCommonData(paramsList);
		// 实现将请求 的参数封装到 表单
		paramsList.add(new BasicNameValuePair("actionType", actionType));
		paramsList.add(new BasicNameValuePair("jsonString", jsonString));
		String cur_time = "" + System.currentTimeMillis();
		// The same timestamp string is both sent as o_key and fed to getToken, so the receiver can
		// recompute the token from the fields it got.
		paramsList.add(new BasicNameValuePair("o_key", cur_time));
		paramsList.add(new BasicNameValuePair("token", getToken(cur_time)));
		// 使用Post请求
		HttpPost request = new HttpPost(url);

		HttpEntity entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
		request.setEntity(entity);

		Date _StartTime = new Date();
		HttpResponse response = client.execute(request);
		SystemUtils.CalculateHttpTime("Post请求>>", _StartTime, new Date());

		// Draining the entity before throwing hands the pooled connection back; without it the
		// connection stays leased, and enough failures would make later requests wait on the pool
		// until the 30-second timeout. The other helpers repeat this step for the same reason.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		// Reading the whole body into a string also consumes the entity, which frees the
		// connection for reuse.
		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Unlike postJsonString, this GET puts actionType and jsonString first, then the common
	 * fields, and sends no o_key or token.
	 */
	public String getRequest(String actionType, String jsonString, String url)
			throws HttpException, IOException {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("actionType", actionType));
		paramsList.add(new BasicNameValuePair("jsonString", jsonString));
		// 加入公用数据paramsList
		addCommonData(paramsList);

		// The list is copied into an array only to fit the varargs of createHttpGet; the casts
		// hold because every pair added above is a BasicNameValuePair.
		BasicNameValuePair[] nameValus = new BasicNameValuePair[paramsList
				.size()];
		for (int i = 0; i < paramsList.size(); i++) {
			BasicNameValuePair item = (BasicNameValuePair) paramsList.get(i);
			nameValus[i] = item;
		}
		HttpGet createHttpGet = createHttpGet(url, nameValus);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(createHttpGet);
		SystemUtils.CalculateHttpTime("Get请求>>", _StartTime, new Date());

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Sends the caller's pairs unchanged, with no common fields; every element must be a
	 * BasicNameValuePair or the cast throws ClassCastException.
	 */
	public String getRequest(List<NameValuePair> params, String url)
			throws HttpException, IOException {
		BasicNameValuePair[] nameValus = new BasicNameValuePair[params.size()];
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair item = (BasicNameValuePair) params.get(i);
			nameValus[i] = item;
		}
		HttpGet createHttpGet = createHttpGet(url, nameValus);

		Date _StartTime = new Date();
		HttpResponse response = client.execute(createHttpGet);
		SystemUtils
				.CalculateHttpTime("getRequest", _StartTime, new Date());

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Appends IMEI, o_key and token directly to the caller's list, so that list is changed, and
	 * reusing it for a second call would send those fields twice.
	 */
	public String postReq(List<NameValuePair> pParamsList, String url)
			throws HttpException, IOException {
		String cur_time = "" + System.currentTimeMillis();
		pParamsList.add(new BasicNameValuePair("IMEI", getDeviceId()));
		pParamsList.add(new BasicNameValuePair("o_key", cur_time));
		pParamsList.add(new BasicNameValuePair("token", getToken(cur_time)));
		HttpPost request = new HttpPost(url);
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pParamsList,
				HTTP.UTF_8);
		request.setEntity(entity);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(request);
		SystemUtils.CalculateHttpTime("postRequestNotFormat", _StartTime, new Date());
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Posts a caller-built multipart entity as is; unlike postUploadFile it adds no common fields.
	 */
	public String postReqWithFileBinary(MultipartEntity pEntity, String pUrl)
			throws HttpException, IOException {
		HttpPost request = new HttpPost(pUrl);
		request.setEntity(pEntity);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(request);
		SystemUtils.CalculateHttpTime("postRequestNotFormat", _StartTime, new Date());
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Sends the file as a Base64 field named pic along with the caller's pairs, which are changed
	 * in place; if the file does not exist the form is posted without it. Every exception,
	 * including the HttpException for a non-200 status and any I/O error, is caught here, so
	 * callers get null instead of an exception.
	 */
	public String postReqWithFileBase64(List<NameValuePair> pParamsList,
			String pFilePath, String pUrl) throws HttpException, IOException {
		String result = null;
		File _File = new File(pFilePath);
		HttpPost request = new HttpPost(pUrl);
		try {
			if (_File.exists()) {
				// The buffer is 100 bytes longer than the file and is filled by one read call;
				// only the count actually read is encoded, and Math.max turns the -1 that read
				// returns for an empty file into an empty string.
				byte[] _Buffer = new byte[(int) _File.length() + 100];
				FileInputStream in = new FileInputStream(_File);
				int length = in.read(_Buffer);
				in.close();
				String _Data = Base64.encodeToString(_Buffer, 0, Math.max(length, 0), 0);
				pParamsList.add(new BasicNameValuePair("pic", _Data));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pParamsList,
					HTTP.UTF_8);
			request.setEntity(entity);
			Date _StartTime = new Date();
			HttpResponse response = client.execute(request);
			SystemUtils
					.CalculateHttpTime("postRequestNotFormat", _StartTime, new Date());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (response.getEntity() != null) response.getEntity().consumeContent();
				throw new HttpException("Error Response:"
						+ response.getStatusLine().toString());
			}
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Same flow as getRequest(List, String), except that createHttpGetNotFormat builds the query
	 * without URL-encoding.
	 */
	public String getRequestNotFormat(List<NameValuePair> params, String url)
			throws HttpException, IOException {
		BasicNameValuePair[] nameValus = new BasicNameValuePair[params.size()];
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair item = (BasicNameValuePair) params.get(i);
			nameValus[i] = item;
		}
		HttpGet createHttpGet = createHttpGetNotFormat(url, nameValus);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(createHttpGet);
		SystemUtils
				.CalculateHttpTime("getRequestNotFormat", _StartTime, new Date());

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity());
	}
	
	/**
	 * Joins the pairs as name=value& without escaping, then cuts the last character, the trailing
	 * &. For pairs a=1 and b=2 the buffer is a=1&b=2& (8 characters) and the url becomes
	 * url?a=1&b=2; with no pairs the buffer is empty and the url ends in a bare ?. A null value is
	 * written as the text null.
	 */
	public HttpGet createHttpGetNotFormat(String url,
			NameValuePair... nameValuePairs) {
		final List<NameValuePair> list = stripNulls(nameValuePairs);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i).getName() + "=" + list.get(i).getValue()
					+ "&");
		}

		return new HttpGet(url + "?"
				+ buffer.toString().substring(0, buffer.toString().length() > 1 ? buffer.toString().length() - 1 : 0));
	}

	/**
	 * Same flow as getRequest(List, String); only the label passed to the timing log differs.
	 */
	public String getRequestForRewardTask(List<NameValuePair> params,
			String url) throws HttpException, IOException {
		BasicNameValuePair[] nameValus = new BasicNameValuePair[params.size()];
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair item = (BasicNameValuePair) params.get(i);
			nameValus[i] = item;
		}
		HttpGet createHttpGet = createHttpGet(url, nameValus);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(createHttpGet);
		SystemUtils.CalculateHttpTime("getRequestForRewardTask", _StartTime, new Date());

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Passes the list straight to createHttpGet_java, which starts the query with ? and
	 * URL-encodes it, instead of copying it into an array.
	 */
	public String getRequest_java(List<NameValuePair> params, String url)
			throws HttpException, IOException {
		HttpGet createHttpGet = createHttpGet_java(url, params);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(createHttpGet);
		SystemUtils.CalculateHttpTime("getRequestForRewardTask", _StartTime, new Date());

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Returns the live response stream rather than a string; the pooled connection stays leased
	 * until the caller reads the stream to the end or closes it.
	 */
	public InputStream getRequest(String url) throws HttpException, IOException {
		HttpGet request = new HttpGet(url);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(request);
		SystemUtils.CalculateHttpTime("getRequest", _StartTime, new Date());
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) response.getEntity().consumeContent();
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}
		return response.getEntity().getContent();
	}

	/**
	 * Encodes the pairs as UTF-8 form data and appends them after & rather than ?, so url must
	 * already carry a query part; for a url ending in ?x=1 and a pair a with value "b c", the
	 * request url ends in ?x=1&a=b+c.
	 */
	public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
		String query = URLEncodedUtils.format(stripNulls(nameValuePairs),
				HTTP.UTF_8);
		HttpGet httpGet = new HttpGet(url + "&" + query);
		return httpGet;
	}

	/**
	 * Same encoding as createHttpGet, but the query starts with ?, for urls that carry no query
	 * yet.
	 */
	public HttpGet createHttpGet_java(String url, List<NameValuePair> params) {
		String query = URLEncodedUtils.format(params, HTTP.UTF_8);
		HttpGet httpGet = new HttpGet(url + "?" + query);
		return httpGet;
	}

	/**
	 * 通过Post的方式上传文件
	 * 
	 * @param reqEntity
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 */
	public String postUploadFile(MultipartEntity reqEntity, String url)
			throws ClientProtocolException, IOException, HttpException {
		// Adds the common fields plus o_key and token to the caller's entity, which is changed in
		// place. Unlike the other helpers, a non-200 status or a missing response entity yields
		// null instead of an exception.
		addCommonData(reqEntity);
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(reqEntity);
		Date _StartTime = new Date();
		HttpResponse response = client.execute(httppost);
		SystemUtils.CalculateHttpTime("postUploadFile", _StartTime, new Date());
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String returnStr = EntityUtils.toString(resEntity);
				resEntity.consumeContent();
				return returnStr;
			}
		}
		return null;
	}

	/**
	 * Copies the varargs into a new list in the same order; every element, null included, is kept,
	 * so the result always has the input's length.
	 */
	private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i++) {
			final NameValuePair param = nameValuePairs[i];
			params.add(param);
		}
		return params;
	}

	/**
	 * 向MultipartEntity中添加必要的字段
	 * 
	 * @param reqEntity
	 */
	private void addCommonData(MultipartEntity reqEntity) {
		// Any StringBody constructor can throw UnsupportedEncodingException; it is only printed,
		// so parts added before the failure stay in the entity and the rest are missing.
		try {
			reqEntity.addPart("IMEI", new StringBody(getDeviceId()));
			reqEntity.addPart("product", new StringBody(
					Build.MODEL));
			reqEntity.addPart("sdkVer", new StringBody(
					Build.VERSION.SDK));
			reqEntity.addPart("appVer", new StringBody(getVerCode()));
			reqEntity.addPart("phone", new StringBody("android"));
			reqEntity.addPart("pkg_name", new StringBody(mContext
					.getPackageName()));
			reqEntity.addPart("channel", new StringBody(getChannel()));
			reqEntity.addPart("appVerName", new StringBody(getVerName()));
			// o_key and token come last here, and only in this multipart variant; callers of the
			// list variant that need them append them themselves.
			String cur_time = "" + System.currentTimeMillis();
			reqEntity.addPart("o_key", new StringBody(cur_time));
			reqEntity.addPart("token", new StringBody(getToken(cur_time)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 向参数列表中添加必要的字段
	 * 
	 * @param params
	 */
	private void addCommonData(List<NameValuePair> params) {
		// Adds the same eight device and app fields as the multipart variant, in the same order,
		// but no o_key or token.
		params.add(new BasicNameValuePair("IMEI", getDeviceId()));
		params.add(new BasicNameValuePair("product", Build.MODEL));
		params.add(new BasicNameValuePair("sdkVer",
				Build.VERSION.SDK));
		params.add(new BasicNameValuePair("appVer", getVerCode()));
		params.add(new BasicNameValuePair("phone", "android"));
		params.add(new BasicNameValuePair("pkg_name", mContext.getPackageName()));
		params.add(new BasicNameValuePair("channel", getChannel()));
		params.add(new BasicNameValuePair("appVerName", getVerName()));
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public String getVerCode() {
		// The version code is read once and cached as text, so versionCode 12 becomes "12"; if the
		// package lookup fails the field stays null, null is returned, and the next call tries
		// again.
		if (mVerCode == null) {
			try {
				mVerCode = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionCode
						+ "";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mVerCode;
	}

	/**
	 * 获取IMEI
	 * 
	 * @return
	 */
	public String getDeviceId() {
		// Prefers the telephony device id and falls back to the Settings.Secure ANDROID_ID when
		// that id is null or empty or when reading it throws; whichever value is found is cached
		// statically for the whole process.
		if (mStrImei == null) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				mStrImei = telephonyManager.getDeviceId();

				if (mStrImei == null || mStrImei.length() <= 0) {
					mStrImei = Settings.Secure.getString(mContext.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mStrImei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return mStrImei;
	}

	private String getChannel() {
		ApplicationInfo appInfo = new ApplicationInfo();

		try {
			appInfo = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(),

					PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reads the channel entry from the application's manifest meta-data on every call, without
		// caching; an empty value is replaced by "default".
		String _Channel = appInfo.metaData.get("UMENG_CHANNEL").toString();
		if (TextUtils.isEmpty(_Channel))
			_Channel = "default";
		MyLog.i(TAG, "_Channel>>" + _Channel);
		return _Channel;
	}

	/**
	 * 获取应用版本名称
	 * 
	 * @return
	 */
	private String getVerName() {
		// Cached like getVerCode; appending an empty string turns a null versionName into the text
		// "null", so once the lookup succeeds the field is never null again.
		if (mVerName == null) {
			try {
				mVerName = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName
						+ "";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mVerName;
	}

	/**
	 * Posts the whole file as one Base64 field named data, with none of the common fields or
	 * token. It returns true only for status 200, and false for any other status or any exception,
	 * such as a missing file; the response body is drained and ignored.
	 */
	public boolean httpPostBase64(String pFileName, String pUrl) {
		File _File = new File(pFileName);
		try {
			byte[] _Buffer = new byte[(int) _File.length() + 100];
			FileInputStream _InputStream = new FileInputStream(_File);
			int length = _InputStream.read(_Buffer);
			_InputStream.close();
			String _Data = Base64.encodeToString(_Buffer, 0, Math.max(length, 0), 0);

			HttpPost _HttpPost = new HttpPost(pUrl);

			List<NameValuePair> _Params = new LinkedList<NameValuePair>();
			_Params.add(new BasicNameValuePair("data", _Data));
			_HttpPost.setEntity(new UrlEncodedFormEntity(_Params, HTTP.UTF_8));

			HttpResponse httpResponse = client
					.execute(_HttpPost);
			if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
			return httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private String getToken(String o_key) {
		// 取时间戳第2到7位, 每位数字替换为secretKeyArray中对应的字符
		String my_key = o_key.substring(2, 8);
		for (int i = 0; i < my_key.length(); i++) {
			String cur_str = my_key.substring(i, i + 1);// 0,1,2,3,4,5,6,7,8,9
			// Each pass replaces the first occurrence of the current digit; all earlier positions
			// already hold letters, so that occurrence is always the one at position i. "345678"
			// becomes "D45678", then "DE5678", and finally "DEFGHI".
			my_key = my_key.replaceFirst(cur_str,
					secretKeyArray[Integer.parseInt(cur_str)]);
		}
		// The token is the MD5 of the full o_key, the mapped letters and the device id, so it
		// changes with each millisecond timestamp and differs per device; a null device id is
		// appended as the text "null".
		return SystemUtils.MD5(o_key + my_key + getDeviceId());

	}
}
