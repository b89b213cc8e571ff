/*
 * Obtains and resets a server access token by posting JSON handshakes, and keeps a generated
 * device id next to it in RmsCredentialStore. Loading the class opens the credential stores and,
 * when both token and id are empty, generates and stores a 40-character id. doConnect runs a
 * RETRIEVE handshake when the stored token is empty or is the reset marker "0|0-0|0", decodes the
 * reply and saves its session token; resetConnection sends RESET and then stores that marker. Each
 * request passes createHandshakeJson's text through HebrewText.encodeText and sendHttpPost, and
 * outcomes come back as "OK", "NETWORK_ERROR" or "JSON_ERROR".
 */
package unnamed;

import facebook.FBUploader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginConnection
{
	/**
	 * Cache for generateUdid: once it is filled, later calls return the same id without rebuilding
	 * it.
	 */
	private static String udid="";
	private static RmsCredentialStore storage=null;
	static
	{
		EmptyHooks.debug();
		// Must run before anything else here, because the store's static methods use the record
		// stores that this constructor opens.
		PluginConnection.storage = new RmsCredentialStore();
		getAccessToken();
		// The non-short-circuit & evaluates both getters, and each of them writes its value back
		// to its store.
		if (RmsCredentialStore.getAccessKey().equals("")&RmsCredentialStore.getUdid().equals(""))
		{
			EmptyHooks.debug();
			RmsCredentialStore.saveUdid(generateUdid());
			new StringBuffer().append("plugin_connect constructor -> stored to rms =").append(RmsCredentialStore.getUdid()).toString();
			EmptyHooks.debug();
		}
	}

	private static String generateUdid()
	{
		if (udid.equals(""))
		{
			Random random = new CipherRandom();
			String alfanumeric= "ABBDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
			// Digits of the current time in milliseconds as ASCII bytes; subtracting '0' gives
			// indices 0 to 9, so each digit picks one of the first ten characters of alfanumeric,
			// e.g. digit 3 gives 'D' and digit 0 gives 'A'.
			byte[] millis=new StringBuffer().append("").append(System.currentTimeMillis()).toString().getBytes();
			for (int i=0;i<millis.length;i++)
			{
				int index=millis[i]-'0';
				udid = new StringBuffer().append(udid).append(alfanumeric.charAt(index)).toString();
			}
			// Keeps the first ten time-derived characters; this depends on the millisecond count
			// having at least ten digits, or substring throws.
			udid = udid.substring(0, 10);
			// Each pass adds ten characters, so three passes take the length from 10 to exactly
			// 40.
			while(udid.length()<40)
			{
				for (int i=0;i<10;i++)
				{
					// alfanumeric has 62 characters, so nextInt returns indices 0 to 61.
					int random_index=random.nextInt(alfanumeric.length());
					udid = new StringBuffer().append(udid).append(alfanumeric.charAt(random_index)).toString();
				}
				try
				{
					// Sleeps 0 to 61 ms between passes.
					Thread.sleep(random.nextInt(alfanumeric.length()));
				} catch (Exception e)
				{
				}
			}
		}
		new StringBuffer().append("inside getUDID :").append(udid).toString();
		EmptyHooks.debug();
		return udid;
	}

	public static String getBase64Udid()
	{
		new StringBuffer().append("plugin_connection  getBase64UDID :  storage.getStored_UDID_from_RMS_UDID()=").append(RmsCredentialStore.getUdid()).toString();
		EmptyHooks.debug();
		// encodeText slices up to index 7, so it needs at least seven Base64 characters: the
		// generated 40-character id encodes to 56, while a stored id under four bytes encodes to 4
		// and makes substring throw. doConnect calls this on entry and on exit.
		return HebrewText.encodeText(RmsCredentialStore.getUdid());
	}

	public static String getAccessToken()
	{
		EmptyHooks.debug();
		new StringBuffer().append("plugin_connection  getAccessToken :  storage.getStored_ACCESS_KEY_from_RMS_ACCESS_KEY()=").append(RmsCredentialStore.getAccessKey()).toString();
		EmptyHooks.debug();
		return RmsCredentialStore.getAccessKey();
	}

	private static String createHandshakeJson(String mode) throws Exception
	{
		// Any other mode throws; doConnect turns that into "JSON_ERROR", and resetConnection
		// leaves its message null.
		if (mode.equals("NULL")||mode.equals("RETRIEVE")||mode.equals("RESET"))
		{
			new StringBuffer().append("plugin_connection createHandShakeJson action = ").append(mode).toString();
			EmptyHooks.debug();
			JSONObject root=new JSONObject();
			JSONObject user=new JSONObject();
			JSONObject client=new JSONObject();
			JSONObject device=new JSONObject();
			JSONObject r=new JSONObject();
			r.put("device",device);
			r.put("client",client);
			r.put("user",user);
			r.put("action",mode);

			// A missing locale or MIDlet-Version property is replaced by "null" or "1.0.0", so
			// both fields always get a string.
			String locale=System.getProperty("microedition.locale");
			if(locale==null)locale="null";
			// get version
			String version=((MIDlet)FBUploader.instance).getAppProperty("MIDlet-Version");
			if(version==null)version="1.0.0";
			// add device data to json
			device.put("udid",RmsCredentialStore.getUdid());
			new StringBuffer().append("plugin_connection createHandShakeJson device.put(udid, storage.getStoredUDID()=").append(RmsCredentialStore.getUdid()).toString();
			EmptyHooks.debug();
			device.put("platform","j2me");
			device.put("carrier","ovi");
			device.put("locale",locale);
			device.put("user_agent","facebook_uploader");
			// add client data to json
			client.put("version",version);
			client.put("locale","en");
			// add user data to json
			user.put("access_token",getAccessToken());
			// add root data to json
			root.put("r",r);
			r.toString();
			EmptyHooks.trace();
			// Only r is serialized, so the returned text is the object with device, client, user
			// and action, without the root wrapper.
			return r.toString();
		} else
		{
			throw new Exception("action must be NULL/RETRIEVE/RESET");
		}
	}

	private static String sendHttpPost(String url,String message)
	{
		EmptyHooks.debug();
		StringBuffer returnData = new StringBuffer();
		HttpConnection conn=null;
		InputStream is=null;
		OutputStream os=null;
		try
		{
			// The body is a single multipart form field named "r" that holds the encoded message
			// between two boundary lines.
			String t1 = "";
			t1 += "\r\n-----------------------------4664151417711\r\n";
			t1 += "Content-Disposition: form-data; name=\"r\"\r\n";t1+="\r\n" ;
			String t2 = "";
			t2 += "\r\n-----------------------------4664151417711\r\n\r\n";
			// Content-Length counts chars, which matches the bytes written by getBytes only while
			// every part is ASCII; encodeText output is Base64, so this holds for the handshake
			// messages.
			int contentLength = t1.length() + message.length() + t2.length();

			new StringBuffer().append("sendHttpPost ").append(url).toString();
			EmptyHooks.trace();
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type","multipart/form-data; boundary=---------------------------4664151417711");
			conn.setRequestProperty("Content-Length",String.valueOf(contentLength));
			os = conn.openOutputStream();

			os.write(t1.getBytes());
			os.write(message.getBytes());
			os.write(t2.getBytes());
			os.flush();


			int responseCode = conn.getResponseCode();
			// Only HTTP 200 reads a body; any other code, or any exception below, yields the
			// sentinel "NETWORK_ERROR".
			if (responseCode == HttpConnection.HTTP_OK)
			{
				new StringBuffer().append("sendHttpPost response > ").append(responseCode).toString();
				EmptyHooks.debug();

				new StringBuffer().append(">>http response :").append(responseCode).toString();
				EmptyHooks.debug();

				is = conn.openDataInputStream();
				int ch;
				while ((ch = is.read()) != -1)
				{
					// Each byte becomes one char with no charset decoding, so a multi-byte UTF-8
					// sequence in the reply arrives as several chars.
					returnData.append((char) ch);
				}
			} else
			{
				new StringBuffer().append("sendHttpPost #Error> ").append(responseCode).toString();
				EmptyHooks.debug();

				new StringBuffer().append(">>Problem with your connection #Error :").append(responseCode).toString();
				EmptyHooks.debug();

				returnData=new StringBuffer().append("NETWORK_ERROR");
			}

		} catch (Exception e)
		{

			returnData=new StringBuffer().append("NETWORK_ERROR");
		} finally
		{
			// The streams close before the connection, and each failed close is swallowed so the
			// remaining closes still run.
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
				}
			}
			if (os != null)
			{
				try
				{
					os.close();
				} catch (IOException e)
				{
				}
			}
			if (conn != null)
			{
				try
				{
					conn.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		new StringBuffer().append("sendHttpPost END ").append(returnData).toString();
		EmptyHooks.trace();
		return returnData.toString(); // returns the returnData.toString() from the server as is;
	}

	public static String doConnect()
	{
		new StringBuffer().append("start _plugin_connection do_connect _plugin_connection.getAccessToken()=").append(getAccessToken()).toString();
		EmptyHooks.trace();
		new StringBuffer().append("start _plugin_connection do_connect _plugin_connection.getBase64UDID()=").append(getBase64Udid()).toString();
		EmptyHooks.trace();
		// An empty token, which getAccessKey also returns when nothing is stored, triggers a
		// RETRIEVE handshake.
		if (getAccessToken().equals(""))
		{
			EmptyHooks.debug();
			EmptyHooks.debug();
			String handShakeJson;
			try
			{
				handShakeJson = HebrewText.encodeText(createHandshakeJson("RETRIEVE"));
			} catch (Exception e)
			{
				return "JSON_ERROR";
			}
			String responseData = sendHttpPost("https://apps.vendor.example/uploader/handshake",handShakeJson);
			if (responseData.equals("NETWORK_ERROR")) return responseData;
			EmptyHooks.debug();
			try
			{
				// The reply must be JSON with a string "r"; decodeText turns it into JSON that
				// holds session.access_token, and that token replaces the stored one.
				JSONObject handShakeResponse = new JSONObject(responseData);
				String data = (String) handShakeResponse.get("r");
				EmptyHooks.debug();

				JSONObject dataDecodedJson = new JSONObject(new String(HebrewText.decodeText(data)));
				EmptyHooks.debug();
				new StringBuffer().append("in Facebook : dataDecodedJson=").append(dataDecodedJson).toString();
				EmptyHooks.trace();
				Object session_access_token = dataDecodedJson.getJSONObject("session").get("access_token");
				new StringBuffer().append("in Facebook : session_access_token = ").append(session_access_token).toString();
				EmptyHooks.debug();
				RmsCredentialStore.saveAccessKey((String)session_access_token);
				new StringBuffer().append("saved to storage _plugin_connection.getAccessToken()=").append(getAccessToken()).toString();
				EmptyHooks.debug();
			} catch (JSONException e)
			{
				e.printStackTrace();
				// A malformed or incomplete reply is reported the same way as a transport failure.
				return "NETWORK_ERROR";
			}
		} else if (getAccessToken().equals("0|0-0|0"))
		{
			// Reached after resetConnection has stored its marker; repeats the RETRIEVE handshake
			// exactly as the empty-token branch does.
			EmptyHooks.debug();
			EmptyHooks.debug();
			String handShakeJson;
			try
			{
				handShakeJson = HebrewText.encodeText(createHandshakeJson("RETRIEVE"));
			} catch (Exception e)
			{
				return "JSON_ERROR";
			}
			String responseData = sendHttpPost("https://apps.vendor.example/uploader/handshake",handShakeJson);
			if (responseData.equals("NETWORK_ERROR")) return responseData;
			EmptyHooks.debug();

			try
			{
				JSONObject handShakeResponse = new JSONObject(responseData);
				String data = (String) handShakeResponse.get("r");
				EmptyHooks.debug();

				JSONObject dataDecodedJson = new JSONObject(new String(HebrewText.decodeText(data)));
				EmptyHooks.debug();
				new StringBuffer().append("in Facebook : dataDecodedJson=").append(dataDecodedJson).toString();
				EmptyHooks.debug();
				Object session_access_token = dataDecodedJson.getJSONObject("session").get("access_token");
				new StringBuffer().append("in Facebook : session_access_token = ").append(session_access_token).toString();
				EmptyHooks.debug();
				RmsCredentialStore.saveAccessKey((String)session_access_token);
				new StringBuffer().append("saved to storage _plugin_connection.getAccessToken()=").append(getAccessToken()).toString();
				EmptyHooks.debug();
			} catch (JSONException e)
			{
				e.printStackTrace();
				return "NETWORK_ERROR";
			}
		}
		new StringBuffer().append("end _plugin_connection do_connect _plugin_connection.getAccessToken()=").append(getAccessToken()).toString();
		EmptyHooks.debug();

		new StringBuffer().append("end _plugin_connection do_connect _plugin_connection.getBase64UDID()=").append(getBase64Udid()).toString();
		EmptyHooks.debug();

		// Also returned without any request when a real token is already stored.
		return "OK";
	}

	public static String  resetConnection()
	{

		// Stays null if building fails; sendHttpPost then throws on message.length() inside its
		// try and returns "NETWORK_ERROR".
		String handShakeJson = null;
		try
		{
			handShakeJson = HebrewText.encodeText(createHandshakeJson("RESET"));
		} catch (Exception e)
		{
		}
		String responseData = sendHttpPost("https://apps.vendor.example/uploader/handshake",handShakeJson);

		if (responseData.equals("NETWORK_ERROR")) return responseData;

		// Any reply other than the error sentinel counts as success, and the marker makes the next
		// doConnect fetch a new token.
		RmsCredentialStore.saveAccessKey( "0|0-0|0");
		return "OK";
	}
}
