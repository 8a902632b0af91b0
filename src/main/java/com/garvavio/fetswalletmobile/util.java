/*
 * Sends HTTP requests to the wallet server and turns the replies into JSONObjects, and also gives
 * lookup helpers, cached account values in preferences and fixed catalogues. The request methods
 * build a URL from a base string and a path. They send a form-encoded POST, a JSON POST or a GET
 * through HttpURLConnection and parse a 200 reply as JSON; three of them parse XML first. Failures
 * come back as small JSONObjects with responseCode 20 or, in a few methods, as null. The lookup
 * methods search JSONArrays, from earlier replies or from the catalogues at the end of the class,
 * for a name list or for the entry, id or price matching a chosen name. The preference methods
 * keep a receipt counter under receiptNo and an account record under JSONfetsAccount, which must
 * already be stored before the balance methods can succeed.
 */
package com.garvavio.fetswalletmobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class util
{
	public HttpURLConnection httpConn=null;
	public URLConnection urlConn=null;
	private URL url=null;
	/**
	 * link is the base for serviceConnect and serviceConnectGet. link2 is the base for the JSON,
	 * TMS and TMSGet methods. link3 is the base for connectTMS and serviceConnectGetTMS.
	 * relativePath is appended as given, with no separator added. The system property
	 * wallet.server, when set, names the server's base address in place of the given one.
	 */
	private String base=System.getProperty("wallet.server", "https://pay.wallet.example/");
	private String link=base+"rest/";
	private String link2=base+"rest/";
	private String link3=base+"tms/rest/";
	/**
	 * The request methods keep the reply stream, the request stream and the text buffer in these
	 * fields instead of in locals, and each request overwrites them. Requests on one instance
	 * should therefore run one at a time: two at once could swap the buffer while a reply is still
	 * being read.
	 */
	private InputStream in=null;
	private OutputStream os=null;
	private StringBuffer sb;
	public JSONArray bankArray;
	/**
	 * Each preference method first replaces settings with the SharedPreferences it is given and
	 * takes a fresh editor from it, so these fields hold only what the last call left and nothing
	 * a caller should rely on between calls.
	 */
	SharedPreferences settings; SharedPreferences.Editor editor;
	/**
	 * Posts toSend as a form-encoded body to link plus relativePath and returns the reply parsed
	 * as JSON. toSend is written byte for byte as given, so the caller must already have
	 * URL-encoded each value and joined the pairs with &.
	 */
	public JSONObject serviceConnect(String relativePath, String toSend)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			// The timeout object is built before anything can fail, so any exception later in the
			// try, from opening the connection to parsing the reply, returns this object. For
			// example, a 200 reply whose body is not JSON makes the JSONObject constructor throw,
			// and the caller gets responseCode 20 with the timeout message.
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Your internet timed out, please check your statement to validate transaction\"}");
			// The path is appended straight after link, so relativePath must not start with a
			// slash unless a double slash is wanted.
			connection = new URL(link+relativePath).openConnection();
			// A URL with a non-HTTP scheme gives a plain URLConnection. The IOException thrown for
			// it is caught below, and the timeout object comes back.
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			// setAllowUserInteraction(false) stops the connection from prompting for input such as
			// credentials. Redirects are followed automatically, so a 3xx reply is only seen here
			// when the platform declines to follow it.
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// setDoOutput(true) must come before connect. Without it getOutputStream below throws
			// ProtocolException, and the caller would get the timeout object.
			httpConn.connect();
			os=httpConn.getOutputStream();
			// getBytes with no charset uses the platform default, which is UTF-8 on Android, so
			// non-ASCII text in toSend is sent in that encoding.
			os.write(toSend.getBytes());
			os.flush();
			// getResponseCode finishes sending the request and blocks until the status line
			// arrives. No connect or read timeout is set on this connection, so this call waits as
			// long as the platform allows.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				// The body is read one byte at a time and each byte is appended as one char.
				// Single-byte characters come through unchanged, but a UTF-8 character of two or
				// more bytes arrives as that many separate chars in the text handed to the JSON
				// parser.
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				// A 200 reply returns here at once, so the status print below runs only for other
				// codes.
				return new JSONObject(sb.toString());
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Connection issues\"}");
			System.out.println("response code:"+r);
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally
		{
		}
		// Reached after a non-200 status, holding Connection issues, or after a caught exception,
		// holding the timeout object set at the top.
		return jResult;
	}
	/**
	 * Posts toSend as a JSON body to link2 plus relativePath with identification headers. userId
	 * and shortCode come from the arguments, channelId is fixed at 6, and userPin is the first
	 * extra argument when one is passed; any further extra arguments are ignored.
	 */
	public JSONObject serviceConnectJsonHeader(String relativePath, JSONObject toSend, String userID,
											   String shortCode, String... params)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Your internet timed out, please check your statement to validate transaction\"}");
			// link2 is the same base the other JSON and TMS methods use, so relativePath alone
			// selects the service.
			connection = new URL(link2+relativePath).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/json");
			// userId, channelId and shortCode travel as request headers beside the JSON body, not
			// inside it.
			httpConn.setRequestProperty("userId", userID);
			httpConn.setRequestProperty("channelId", "6");
			httpConn.setRequestProperty("shortCode", shortCode);
			// System.out on Android goes to the system log, so these header values appear there;
			// userPin is left out of this line.
			System.out.println("userId:"+userID+" channelId:6 shortCode:" +shortCode);
			// Calling with no extra arguments passes an empty array, not null, so the length test
			// is what skips the userPin header. The null test matters only when a caller passes
			// null explicitly.
			if(params!=null && params.length>0)
				httpConn.setRequestProperty("userPin", params[0]);
			httpConn.connect();
			os=httpConn.getOutputStream();
			// OutputStreamWriter with no charset encodes in the platform default. The flush below
			// pushes its buffered characters into os; without it, part of the JSON could still sit
			// in the writer when the response is requested.
			OutputStreamWriter outWriter = new OutputStreamWriter(os);
			outWriter.write(toSend.toString());
			System.out.println("I was here 2 sam");
			outWriter.flush();
			System.out.println("I was here 3 sam");
			// Only the status decides the branch: the body of a non-200 reply is discarded, as in
			// serviceConnect.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				return new JSONObject(sb.toString());
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Connection issues\"}");
			System.out.println("response code:"+r);
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally
		{
		}
		// Returns the timeout object after an exception and Connection issues after a non-200
		// status. Callers therefore test success and responseCode the same way they do for
		// serviceConnect.
		return jResult;
	}
	/**
	 * Sends the same JSON POST to link2 as serviceConnectJsonHeader, but without identification
	 * headers. A 200 reply is stored in jResult and returned at the end, not returned at once.
	 */
	public JSONObject serviceConnectJson(String relativePath, JSONObject toSend)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Your internet timed out, please check your statement to validate transaction\"}");
			// A malformed URL, for example from a relativePath with characters URL rejects, throws
			// MalformedURLException, is caught below and leaves the timeout object in place.
			connection = new URL(link2+relativePath).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.connect();
			os=httpConn.getOutputStream();
			OutputStreamWriter outWriter = new OutputStreamWriter(os);
			outWriter.write(toSend.toString());
			outWriter.flush();
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				// If the body is not valid JSON, this constructor throws before the assignment, so
				// jResult keeps the timeout object set at the top.
				jResult=new JSONObject(sb.toString());
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Connection issues\"}");
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally
		{
		}
		// Returns the parsed reply, Connection issues for a non-200 status, or the timeout object
		// after any exception.
		return jResult;
	}
	/**
	 * Sends the same form-encoded POST as serviceConnect, but to baseUrl plus relativePath, both
	 * from the caller. The two are joined with no separator, so one of them must supply the slash
	 * between them.
	 */
	public JSONObject serviceConnectPrivate(String baseUrl, String relativePath, String toSend)
	{
		System.out.println("I was here");
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			// Both fallbacks in this method use the key Message with a capital M, while the other
			// request methods use message. A caller reading message from these two fallbacks finds
			// no value.
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"Message\":\"" +
					"Connection issue, Please Check your Internet\"}");
			// Because baseUrl comes from the caller, this method can reach any host, unlike the
			// methods built on link, link2 and link3.
			connection = new URL(baseUrl+relativePath).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			os=httpConn.getOutputStream();
			os.write(toSend.getBytes());
			os.flush();
			// As in serviceConnect, a 200 reply returns inside the branch, so the print of jResult
			// below runs only for other codes.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				System.out.println("It was successful");
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				System.out.println(sb.toString());
				// A body that is not JSON throws here, and the Connection issue default comes back
				// from the final return.
				return new JSONObject(sb.toString());
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"Message\":\"Server Error, Please try again later\"}");
			System.out.println(jResult);
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally
		{
		}
		// Returns the Connection issue default after an exception or the Server Error object after
		// a non-200 status.
		return jResult;
	}
	/**
	 * Any exception in the request or parsing returns responseCode 20 "Connection issues", and a
	 * non-200 status returns "Connection invalid". This includes a body that fails the XML parse
	 * or lacks one of the tags read.
	 */
	public JSONObject serviceConnectPrivateXML2(String baseUrl, String relativePath, String toSend)
	{
		System.out.println("I was here");
		// jResult holds the object built from a 200 reply, and jsonTranCall holds the one the
		// inner catch builds. Which one is returned depends on where control leaves the nested try
		// blocks.
		JSONObject jResult=null,jsonTranCall=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			// The inner try turns every Exception into Connection issues. The outer one exists for
			// Throwables the inner catch does not take.
			try
			{
				connection = new URL(baseUrl+relativePath).openConnection();
				if (connection instanceof  HttpURLConnection)
					httpConn=(HttpURLConnection)connection;
				else
					throw new IOException("URL is not an Http URL");

				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("POST");
				httpConn.setDoOutput(true);
				httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConn.connect();
				os=httpConn.getOutputStream();
				os.write(toSend.getBytes());
				os.flush();
				// No fallback is built before the request in this method. The Connection issues
				// result exists only once the inner catch has run.
				int r=httpConn.getResponseCode();
				if(r==HttpURLConnection.HTTP_OK)
				{
					System.out.println("It was successful");
					in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
					while((ch=in.read())!=-1){sb.append((char)ch);}
					System.out.println(sb.toString());
					// A fresh factory is made for each reply. With the disallow-doctype-decl
					// feature in force, a body that declares a DOCTYPE fails to parse; when the
					// platform refuses the feature, parsing goes on without it.
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					try
					{
						dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					}
					catch(ParserConfigurationException pce)
					{
						// the platform parser does not support this feature
					}
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					String xml=sb.toString();
					// The reply is parsed from a StringReader, so the XML's own encoding
					// declaration plays no part. The parser sees the characters produced by the
					// byte-per-char read above.
					InputSource is = new InputSource(new StringReader(xml));
					Document doc = dBuilder.parse(is);
					// normalize() merges adjacent text nodes and drops empty ones. The tag lookups
					// below take the first element of each name anywhere in the document, whatever
					// its depth.
					doc.getDocumentElement().normalize();
					// Only ResponseCode text exactly equal to 0 counts as success; 00, or 0 with
					// surrounding spaces, takes the failure branch. Message is placed between
					// quotes without escaping. ReferenceCode and AmountReceived are inserted
					// without quotes, so the lenient parser may read a digit-only value as a
					// number, not a string.
					if(doc.getElementsByTagName("ResponseCode").item(0).getTextContent().equals("0"))
						jResult=new JSONObject("{\"responseCode\":0,\"success\":true," +
								"\"message\":\""+doc.getElementsByTagName("Message").item(0).getTextContent()+"\"" +
								",lastTransID:"+doc.getElementsByTagName("ReferenceCode").item(0).getTextContent()+
								",amount:"+doc.getElementsByTagName("AmountReceived").item(0).getTextContent()+"}");
					else
						jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
								"Connection issues\"}");
					return jResult;
				}
				else
					return new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
							"Connection invalid\"}");
			}
			catch(Exception e)
			{
				jsonTranCall=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
						"Connection issues\"}");
			}
		}
		catch(Throwable e)
		{
			// Only a Throwable that is not an Exception reaches here, since the inner catch takes
			// every Exception. jResult is then null unless the XML branch had already built its
			// object.
			return jResult;
		}
		// Reached only after the inner catch has run, so this returns its Connection issues
		// object.
		return jsonTranCall;
	}
	/**
	 * Posts a form-encoded lookup to baseUrl plus relativePath and reads the account details from
	 * the XML reply by child position, not by tag name. It returns responseCode 0 with FirstName,
	 * LastName, OutStandingAmount, MinimumAmount, PaymentType and ThirdPartyCode; responseCode 10
	 * when the account is reported missing; or responseCode 20 otherwise.
	 */
	public JSONObject lookupXML(String baseUrl, String relativePath, String toSend)
	{
		System.out.println("I was here");
		JSONObject jResult=null,jsonTranCall=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			// The catch block returns this default, so every exception returns Connection issue.
			// That includes a missing node, where item returns null and the next call throws, and
			// a PaymentType that is not an integer.
			jsonTranCall=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Connection issue, Please Check your Internet\"}");
			connection = new URL(baseUrl+relativePath).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			os=httpConn.getOutputStream();
			os.write(toSend.getBytes());
			os.flush();
			int r=httpConn.getResponseCode();
			// Status and body are checked in order: only a 200 reply is parsed; any other status
			// builds the server-error object without reading the body.
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				System.out.println("Lookup XML"+sb.toString());
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try
				{
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch(ParserConfigurationException pce)
				{
					// the platform parser does not support this feature
				}
				// The factory setup matches serviceConnectPrivateXML2: the DOCTYPE feature is
				// requested, and parsing continues without it if the platform parser refuses it.
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				String xml=sb.toString();
				InputSource is = new InputSource(new StringReader(xml));
				Document doc = dBuilder.parse(is);
				doc.getDocumentElement().normalize();
				// Walks from the document to its first child, that node's last child, then that
				// node's first child, and takes the children of the last. Every node counts,
				// including whitespace text between elements, so the positions below hold only for
				// a reply laid out exactly as the server sends it. A comment before the root
				// element would also shift the path, since getFirstChild would return the comment.
				NodeList coursesList =  doc.getFirstChild().getLastChild().getFirstChild().getChildNodes();
				int mult=0;
				System.out.println(coursesList.item(9).getTextContent()+coursesList.item(9).getNodeName());
				// the fields sit one node further on when node 9 is not "Phone"
				if(!coursesList.item(9).getNodeName().equals("Phone")) mult=1;
				// Worked case: with Phone at position 9, mult is 0 and the six fields come from
				// positions 3, 4, 7, 5, 8 and 12. Without it, mult is 1 and they come from 4, 5,
				// 8, 6, 9 and 13.
				System.out.println(mult);
				// PaymentType is trimmed and read as an integer: 0 or more means the account
				// exists, and a negative value such as -1 gives responseCode 10. The names and
				// ThirdPartyCode are escaped with JSONObject.quote. The two amounts and
				// PaymentType are inserted raw and must read as JSON values, or the constructor
				// throws and the default comes back.
				if(Integer.parseInt(coursesList.item(mult+8).getTextContent().trim())>-1)
					jResult=new JSONObject("{\"responseCode\":0,\"success\":true," +
							"\"FirstName\":"+JSONObject.quote(coursesList.item(mult+3).getTextContent()) +
							",LastName:"+JSONObject.quote(coursesList.item(mult+4).getTextContent())+",OutStandingAmount:"
							+coursesList.item(mult+7).getTextContent()+",MinimumAmount:"+coursesList.item(mult+5).getTextContent()+",PaymentType:"
							+coursesList.item(mult+8).getTextContent()+",ThirdPartyCode:"
							+JSONObject.quote(coursesList.item(mult+12).getTextContent())+"}");
				else
					jResult=new JSONObject("{\"responseCode\":10,\"success\":false,\"message\":\"" +
							"Account does not exist\"}");
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
						"Server error occurred, call Walletco\"}");
			// Every exchange that finishes without an exception passes through here with the
			// success, account-missing or server-error object.
			System.out.println("token statement:"+jResult.toString());
			return jResult;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		// Reached only after a caught exception, and returns the Connection issue default.
		return jsonTranCall;
	}
	/**
	 * Sends the same form-encoded POST and XML parse as serviceConnectPrivateXML2, with two
	 * differences. A ResponseCode other than 0 returns the server's own Message as the failure
	 * message. Both messages are escaped with JSONObject.quote, so quotes inside them do not break
	 * the object.
	 */
	public JSONObject serviceConnectPrivateXML(String baseUrl, String relativePath, String toSend)
	{
		System.out.println("I was here");
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			// This default comes back after any exception. Causes include a connection error, an
			// XML parse error, a missing ResponseCode, Message, ReferenceCode or AmountReceived
			// tag (item(0) returns null and the next call throws), and a value the JSON parser
			// rejects.
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Connection issue, Please Check your Internet\"}");
			connection = new URL(baseUrl+relativePath).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			os=httpConn.getOutputStream();
			os.write(toSend.getBytes());
			os.flush();
			// The three outcomes differ by message: the server's Message for a reply with a
			// non-zero ResponseCode, Connection invalid for a non-200 status, and Connection issue
			// for exceptions.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				System.out.println(sb.toString());
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try
				{
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch(ParserConfigurationException pce)
				{
					// the platform parser does not support this feature
				}
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				String xml=sb.toString();
				InputSource is = new InputSource(new StringReader(xml));
				Document doc = dBuilder.parse(is);
				doc.getDocumentElement().normalize();
				// On failure, responseCode stays 20 but message carries whatever text the server
				// put in Message, so it varies from reply to reply.
				if(doc.getElementsByTagName("ResponseCode").item(0).getTextContent().equals("0"))
					jResult=new JSONObject("{\"responseCode\":0,\"success\":true," +
							"\"message\":"+JSONObject.quote(doc.getElementsByTagName("Message").item(0).getTextContent()) +
							",lastTransID:"+doc.getElementsByTagName("ReferenceCode").item(0).getTextContent()+
							",amount:"+doc.getElementsByTagName("AmountReceived").item(0).getTextContent()+"}");
				else
					jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":"
							+JSONObject.quote(doc.getElementsByTagName("Message").item(0).getTextContent())+"}");
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
						"Connection invalid\"}");
			// Runs for both 200 outcomes and the non-200 one; an exception skips it.
			System.out.println("token statement:"+jResult.toString());
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally
		{
		}
		return jResult;
	}
	/**
	 * Sends a form-encoded POST to link2 plus relativePath. A 200 reply is returned parsed, any
	 * other status gives Server Error Occurred, and an exception, including a body that is not
	 * JSON, gives the Connection issue default.
	 */
	public JSONObject serviceConnectTMS(String relativePath, String toSend)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Connection issue, Please Check your Internet\"}");
			connection = new URL(link2+relativePath).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			os=httpConn.getOutputStream();
			os.write(toSend.getBytes());
			os.flush();
			// Unlike serviceConnect, the non-200 case returns at once and never reaches the final
			// return.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				System.out.println(sb.toString());
				return new JSONObject(sb.toString());
			}
			return new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Server Error Occurred\"}");
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally
		{
		}
		return jResult;
	}
	/**
	 * Identical to serviceConnectTMS except that the base is link3, so the same relativePath
	 * reaches a different service root.
	 */
	public JSONObject connectTMS(String relativePath, String toSend)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Connection issue, Please Check your Internet\"}");
			connection = new URL(link3+relativePath).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			os=httpConn.getOutputStream();
			os.write(toSend.getBytes());
			os.flush();
			// The three results match serviceConnectTMS: the parsed body on 200, Server Error
			// Occurred on other statuses, and Connection issue on exceptions.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				System.out.println(sb.toString());
				return new JSONObject(sb.toString());
			}
			return new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Server Error Occurred\"}");
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally
		{
		}
		return jResult;
	}
	/**
	 * Sends a GET to link2 plus relativePath, a question mark and parameters. parameters is
	 * appended as given, so the caller must URL-encode each value and join the pairs with &; an
	 * empty string still leaves a trailing question mark.
	 */
	public JSONObject serviceConnectTMSGet(String relativePath, String parameters)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"" +
					"Connection issue, Please Check your Internet\"}");
			// Characters such as spaces or # in an unencoded value either make URL construction
			// throw, which returns the default, or change the request the server sees.
			connection = new URL(link2+relativePath+"?"+parameters).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			// Returns the parsed body on 200, Connection issues on other statuses, and the
			// Connection issue default after an exception, including a 200 body that is not JSON.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				System.out.println(sb.toString());
				return new JSONObject(sb.toString());
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Connection issues\"}");
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally{}
		return jResult;
	}
	public JSONObject nctoFiles(String str_URL)
	{
		JSONObject jsonObject=null;
		try {
			InputStream isr = new URL(str_URL).openConnection().getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(isr,"UTF-8"));
			while(reader.readLine() != null) {
			}
			isr.close();

		} catch (Exception e) {
		}
		return jsonObject;
	}
	/**
	 * Sends a GET to link3 plus relativePath and parameters, with the same encoding rule as
	 * serviceConnectTMSGet. jResult starts as null here, not as a fallback object, so an
	 * exception, including a 200 body that is not JSON, returns null. Callers must test for null
	 * before reading responseCode.
	 */
	public JSONObject serviceConnectGetTMS(String relativePath, String parameters)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			connection = new URL(link3+relativePath+"?"+parameters).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			// A non-200 status still produces an object, Connection issues, so null always means
			// an exception.
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				System.out.println(sb.toString());
				jResult=new JSONObject(sb.toString());
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Connection issues\"}");
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally{}
		return jResult;
	}
	/**
	 * Sends a GET to link plus relativePath and parameters. Like serviceConnectGetTMS, it returns
	 * null after an exception and Connection issues after a non-200 status.
	 */
	public JSONObject serviceConnectGet(String relativePath, String parameters)
	{
		JSONObject jResult=null;
		URLConnection connection;
		HttpURLConnection httpConn;
		try
		{
			// link is also the base of serviceConnect, so this is that method's GET form against
			// the same service root.
			connection = new URL(link+relativePath+"?"+parameters).openConnection();
			if (connection instanceof  HttpURLConnection)
				httpConn=(HttpURLConnection)connection;
			else
				throw new IOException("URL is not an Http URL");

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.connect();
			int r=httpConn.getResponseCode();
			if(r==HttpURLConnection.HTTP_OK)
			{
				in=httpConn.getInputStream(); int ch; sb=new StringBuffer();
				while((ch=in.read())!=-1){sb.append((char)ch);}
				jResult=new JSONObject(sb.toString());
			}
			else
				jResult=new JSONObject("{\"responseCode\":20,\"success\":false,\"message\":\"Connection issues\"}");
		}
		catch(MalformedURLException mal)
		{mal.printStackTrace();}
		catch(IOException e)
		{e.printStackTrace();}
		catch(Exception e)
		{e.printStackTrace();}
		finally{}
		return jResult;
	}
	/**
	 * Returns a new array on each call, so a caller may sort or change it without affecting later
	 * calls. OTHER is the last entry.
	 */
	public String[] cities()
	{
		String[] city ={"ABA","ABAGANA","ABAKALIKI","AKAMKPA","ABEOKUTA","ABOHMBAISE","ABONNEMA"
			,"ABRAKA","ABUDU","ABUJA","ADOEKETI","AFIKPO","AGBARA","AGBOR","AGO-IWOYE","AGWU","AJAGBODUDU"
			,"AJAOKUTA","AKURE","AKWANGA","ALADJA","ANKPA","ARAMOKO-EKITI","ARGUNGU","AROCHUKWU","ASABA",
			"ASHAKA","AUCHI","AWKA,AZARE","BACITA","BADAGRY","BAMA","BARKIN-LADI","BAUCHI","BENDE","BENIN-CITY",
			"BIDA","BILLIRI","BIRNINKEBBI","BIRNINKUDU","BIU","BORI-OGONI","BUKURU,BURUTU","CALABAR","DAMATURU",
			"DAURA","DUTSE","EDE","EDJEBA","EFFURUN","EHERE","EKET","EKPOMA","EKU","EKULU","ENUGU","ERINLE",
			"ERUWA","ETINAN","EWU","FUNTA","GANYE","GASHUA","GASSAU","GBOGAN","GBOKO","GOMBE","GUMEL",
			"GWARZO","HADEJIA","IBADAN","IDANRE","IDO-ANI","IFO","IFON","IGARRA","IGUOBA-ZUWA","IHIALA",
			"IJEBUIFE","IJEBUIGBO","IJEBUIJESHA","IJEBUODE","IJEBU-MUSHIN","IKARE","IKENNE","IKERE-EKITI",
			"IKOM","IKIRUN","IKOLE-EKITI","IKOTABASI","IKOTEPENE","IKOTIBIOK","ILARA","ILA-ORAGUN","ILESHA",
			"ILE-IFE","ILISHAN-REMO","ILLAH-OSHIMILLI","ILORIN","ILUPEJU-EKITI","IPEE","IPERU","IPOTI-EKITI",
			"IRRI","IRRUA","ISEYIN","ISIOKPO","ITA-OGBOLU","ITU","IWO","JAJI","JALINGO","JEGA","JOS","KABBA",
			"KADUNA","KAFANCHAN","KAGARA","KANO","KATSINA","KATSINA-ALA","KAZAURE","KEFFI","KONTAGORA","KWALE",
			"LAFIA","LAFIAJI","LAGOS","LOKOJA","MAIDUGURI","MAKURDI","MBIDI","MBIDI-ORU","MINNA","MISSAU",
			"MUBI","NASSARAWA","NASSARAWAKANO","NEWBUSSA","NGURU","NGWA","NIMO","NKALAGU","NNEWI","NNOBI",
			"NSUKKA","NTEJE","OBIARUKU","OBUDU","ODE-REMO","ODOGBOLU","OFFA","OGBERE","OGBOMOSO","OGHARA",
			"OGIDI","OGOJA","OGUTA","OGWASHIKWU","OJIRIVER","OKENE","OKIGWE","OKITIPUPA","OLEH","OMUARAN",
			"ONDO","ONITSHA","OREROKPE","ORLU","OSHOGBO","OTTA","OWAN","OWO","OWWERI","OYO","PORT-HARCOURT",
			"SAGAMU","SANGO-OTA","SAPELE","SHAKI","SHARADA","SULEJA","SOKOTO","UGHELLI","UMUAHIA","UWANI",
			"UYO","VOM","WARRI","WUKARI","YENOGOA","YOLA","ZARIA","OTHER"};
		return city;
	}
	/**
	 * Collects the name of each object in jArr, in array order. Any failure, such as a null array,
	 * an element that is not an object or an object without name, discards the whole list and
	 * returns null, not the names read so far. An empty array gives a zero-length result.
	 */
	public String[] JsonString(JSONArray jArr)
	{
		List<String> list = new ArrayList<String>();
		try 
		{
			for (int i = 0; i<jArr.length(); i++) {
				list.add(jArr.getJSONObject(i).getString("name"));
			}
			String[] city = list.toArray(new String[list.size()]);
			return city;
		} 
		catch (Throwable e) 
		{
			return null;
		}
		finally{}
	}
	/**
	 * Works like JsonString but reads companyName, the key getLoanServiceID matches on. A name
	 * taken from this list can therefore be passed back to getLoanServiceID to find its
	 * methodName.
	 */
	public String[] JsonStringLoan(JSONArray jArr)
	{
		List<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i<jArr.length(); i++) {
				list.add(jArr.getJSONObject(i).getString("companyName"));
			}
			String[] city = list.toArray(new String[list.size()]);
			return city;
		} catch (Throwable e) {
			return null;
		}
	}
	/**
	 * Works like JsonString, then appends Others as the last entry. An empty jArr yields a
	 * one-element array holding Others, while a failure still returns null without it.
	 */
	public String[] JsonEcoString(JSONArray jArr)
	{
		List<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i<jArr.length(); i++) {
				list.add(jArr.getJSONObject(i).getString("name"));
			}
			list.add("Others");
			String[] city = list.toArray(new String[list.size()]);
			return city;
		} catch (Throwable e) {
			return null;
		}
	}
	/**
	 * Builds the same name list as JsonString, but prints the whole array first and catches only
	 * Exception, so an Error reaches the caller instead of becoming null.
	 */
	public String[] JsonProductsNetwork(JSONArray jArr)
	{
		List<String> list = new ArrayList<String>();
		try 
		{
			System.out.println(jArr.toString());
			for (int i = 0; i<jArr.length(); i++) 
			{
				list.add(jArr.getJSONObject(i).getString("name"));
			}
			String[] city = list.toArray(new String[list.size()]);
			return city;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads the name nested in each element's data object, the layout that getBUIndex and
	 * getObjectValue also search. An element without data makes the whole result null.
	 */
	public String[] JsonProducts2(JSONArray jArr)
	{
		List<String> list = new ArrayList<String>();
		try 
		{
			System.out.println(jArr.toString());
			for (int i = 0; i<jArr.length(); i++) 
			{
				list.add(jArr.getJSONObject(i).getJSONObject("data").getString("name"));
			}
			String[] city = list.toArray(new String[list.size()]);
			return city;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Lists the product names under every top-level entry whose name equals productName exactly.
	 * Entries sharing that name have their products joined in array order, and no match gives an
	 * empty array. A matched entry without a products array, or any entry without name, makes the
	 * result null.
	 */
	public String[] JsonProducts(JSONArray jArr, String productName)
	{
		List<String> list = new ArrayList<String>();
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getString("name").equals(productName))
				{
					JSONArray products=jArr.getJSONObject(i).getJSONArray("products");
					for (int j = 0; j<products.length(); j++) 
						list.add(products.getJSONObject(j).getString("name"));
				}
			}
			String[] city = list.toArray(new String[list.size()]);
			return city;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (Throwable e) 
		{
			// Errors are rethrown unchanged; the Exception catch above has already taken every
			// checked and runtime exception.
			throw e;
		}
	}
	/**
	 * Returns the integer id of the last entry whose name equals billerName, since the loop does
	 * not stop at the first match. For two entries named A with ids 5 and 9, the result is 9. 0
	 * means no match or a failure before any match, and cannot be told apart from a real id of 0.
	 */
	public int getMerchantID(JSONArray jArr, String billerName)
	{
		int bun=0;
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getString("name").equals(billerName))
				{
					bun=jArr.getJSONObject(i).getInt("id");
				}
			}
			return bun;
		} 
		catch (Exception e) 
		{
			// An element that fails part way, for example one without name, ends the search and
			// returns the id found before it, or 0.
			e.printStackTrace();
			return bun;
		} 
		catch (Throwable e) 
		{
			throw e;
		}
	}
	/**
	 * Returns the position of the last element whose data.id equals billerId as a string. No match
	 * returns 0, the same value as a match at position 0, so the result alone cannot tell the two
	 * apart.
	 */
	public int getBUIndex(JSONArray jArr, String billerId)
	{
		int bun=0;
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getJSONObject("data").getString("id").equals(billerId))
				{
					bun=i;
				}
			}
			return bun;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return bun;
		} 
		catch (Throwable e) 
		{
			throw e;
		}
	}
	/**
	 * Returns the methodName of the last entry whose companyName equals loanName. It returns an
	 * empty string when nothing matches, or when the first failure comes before any match.
	 */
	public String getLoanServiceID(JSONArray jArr, String loanName)
	{
		String bun="";
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getString("companyName").equals(loanName))
				{
					bun=jArr.getJSONObject(i).getString("methodName");
				}
			}
			return bun;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return bun;
		} 
		catch (Throwable e) 
		{
			throw e;
		}
	}
	/**
	 * Finds the last element whose data.name equals billerName and returns the string stored under
	 * the key params in that same data object, so one lookup can fetch any field of the biller. If
	 * a matched entry lacks that key, the catch returns the value from an earlier match, or the
	 * empty string.
	 */
	public String getObjectValue(JSONArray jArr, String billerName, String params)
	{
		String bun="";
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getJSONObject("data").getString("name").equals(billerName))
				{
					bun=jArr.getJSONObject(i).getJSONObject("data").getString(params);
				}
			}
			return bun;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return bun;
		} 
		catch (Throwable e) 
		{
			throw e;
		}
	}
	/**
	 * Returns the last top-level object whose name equals name, or null when nothing matches or
	 * any element fails the name read.
	 */
	public JSONObject JsonObjProducts2(JSONArray jArr, String name)
	{
		JSONObject jResult=null;
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getString("name").equals(name))
				{
					jResult=jArr.getJSONObject(i);
				}
			}
		} 
		catch (Throwable e) 
		{
			return null;
		}
		return jResult;
	}
	/**
	 * Searches two levels: within each entry named productName, it returns the last product whose
	 * name equals productTypeName. null means no such pair, or a failure anywhere in the scan,
	 * even after a match had been found.
	 */
	public JSONObject JsonObjProducts(JSONArray jArr, String productName, String productTypeName)
	{
		JSONObject jResult=null;
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getString("name").equals(productName))
				{
					JSONArray jArr2=jArr.getJSONObject(i).getJSONArray("products");
					for (int j = 0; j < jArr2.length(); j++) 
					{
						if(jArr2.getJSONObject(j).getString("name").equals(productTypeName))
						{
							jResult = jArr2.getJSONObject(j);
						}
					}
				}
			}
		} 
		catch (Throwable e) 
		{
			return null;
		}
		return jResult;
	}
	/**
	 * Runs the same two-level search as JsonObjProducts but returns the product's price as a
	 * double. 0 comes back both for no match and for any failure, so a free product and a missing
	 * one look the same. getDouble also converts a price stored as numeric text, such as "150", to
	 * 150.0.
	 */
	public double doubleProducts(JSONArray jArr, String productName, String productTypeName)
	{
		double val=0;
		try 
		{
			for (int i = 0; i<jArr.length(); i++) 
			{
				if(jArr.getJSONObject(i).getString("name").equals(productName))
				{
					JSONArray jArr2=jArr.getJSONObject(i).getJSONArray("products");
					for (int j = 0; j < jArr2.length(); j++) 
					{
						if(jArr2.getJSONObject(j).getString("name").equals(productTypeName))
						{
							val=jArr2.getJSONObject(j).getDouble("price");
						}
					}
				}
			}
		} 
		catch (Throwable e) 
		{
			return 0;
		}
		return val;
	}
	/**
	 * Walks every category in MerchantObj and copies into one flat array each merchant whose
	 * lowercased name contains any lowercased key, so matching is a case-insensitive substring
	 * test. A merchant matching two keys is added once, but a merchant listed under two categories
	 * is added twice. Example: the key AIR keeps a merchant named Fairway Foods, since fairway
	 * contains air.
	 */
	public JSONArray merchantCategory(String[] merchantKey, JSONArray MerchantObj)
	{
		JSONArray jResult=new JSONArray();
		try {
			for (int j = 0;j<MerchantObj.length();j++) {
				JSONArray merchant=MerchantObj.getJSONObject(j).getJSONArray("merchants");
				for (int i = 0; i < merchant.length(); i++) {
					String merName = merchant.getJSONObject(i).getString("name").toLowerCase();
					int isMatched=-1;
					for (int k = 0; k < merchantKey.length; k++) {
						if (merName.indexOf(merchantKey[k].toLowerCase()) != -1) {
							isMatched = 1;
						}
					}
					if(isMatched==1) {
						jResult.put(merchant.getJSONObject(i));
					}
				}
			}

		} catch (Exception e) {
			return null;
		} catch (Throwable e) {
		}
		return jResult;
	}
	/**
	 * Keeps exactly the merchants that merchantCategory drops: those whose name contains none of
	 * the keys. For the same input the two results split each category's merchants with no
	 * overlap; an empty key array keeps every merchant here and none there.
	 */
	public JSONArray merchantCategory_reverse(String[] merchantKey, JSONArray MerchantObj)
	{
		JSONArray jResult=new JSONArray();
		try {
			for (int j = 0;j<MerchantObj.length();j++) {
				JSONArray merchant=MerchantObj.getJSONObject(j).getJSONArray("merchants");
				for (int i = 0; i < merchant.length(); i++) {
					String merName = merchant.getJSONObject(i).getString("name").toLowerCase();
					int isMatched=-1;
					for (int k = 0; k < merchantKey.length; k++) {
						if (merName.indexOf(merchantKey[k].toLowerCase()) != -1) {
							isMatched = 1;
						}
					}
					if(isMatched==-1) {
						jResult.put(merchant.getJSONObject(i));
					}
				}
			}

		} catch (Exception e) {
			return null;
		} catch (Throwable e) {
		}
		return jResult;
	}
    /**
     * Fades view in or out over duration milliseconds. When toVisibility is VISIBLE, the view
     * starts at alpha 0, becomes visible and animates to toAlpha. Any other toVisibility animates
     * alpha to 0 and ignores toAlpha. The method is static, so it needs no util instance.
     */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }
        // The view is made visible before the animation in both directions, so a fade-out is drawn
        // even when it starts from a GONE or INVISIBLE view.
        view.setVisibility(View.VISIBLE);
        // setListener applies to the view's shared animator, so a later call on the same view
        // replaces this listener. toVisibility is applied only when the fade ends, which leaves a
        // faded-out view GONE or INVISIBLE instead of merely transparent.
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }
	/**
	 * Produces the next receipt number and stores it under receiptNo before returning, so each
	 * call advances the sequence even if the caller never uses the number. With nothing stored, it
	 * takes the last five characters of agentID and appends 0001. Later calls keep the stored
	 * five-character prefix, ignore agentID and add one to the counter after the prefix.
	 */
	public String getReceiptNumber(String agentID, SharedPreferences settings)
	{
		this.settings=settings;
		String receiptNo=this.settings.getString("receiptNo","0"), receiptGot=""; int receiptInt;
		if(!receiptNo.equals("0"))
		{
            // The counter is everything after the first five characters. Worked case: a stored
            // 345670009 gives 9 + 1 = 10, padded to 0010, so the result is 345670010. Past 9999
            // the counter does not wrap: 10000 is appended whole and the number grows to ten
            // characters, which the next call still parses. A stored value whose tail is not
            // digits throws NumberFormatException to the caller.
            receiptInt=Integer.parseInt(receiptNo.substring(5))+1;
            if(receiptInt<10)
                receiptGot=receiptNo.substring(0,5)+"000"+(receiptInt);
            else if(receiptInt<100)
                receiptGot=receiptNo.substring(0,5)+"00"+(receiptInt);
            else if(receiptInt<1000)
                receiptGot=receiptNo.substring(0,5)+"0"+(receiptInt);
            else
                receiptGot=receiptNo.substring(0,5)+(receiptInt);
		}
		else
		{
            // agentID must have at least five characters: for AG1234567 the suffix is 34567 and
            // the first number is 345670001. A shorter agentID throws
            // StringIndexOutOfBoundsException to the caller, and nothing is stored.
            agentID=agentID.substring(agentID.length()-5);
            receiptGot=agentID.substring(0,5)+"0001";
		}
		editor=this.settings.edit();
		editor.putString("receiptNo",receiptGot);
		// commit writes synchronously, so the new value is saved before the number is returned and
		// the next call continues from it.
		editor.commit();
		return receiptGot;
	}
	/**
	 * Counts whole days from d1 to d2: the millisecond gap is converted to days and truncated
	 * toward zero. 36 hours gives 1, minus 36 hours gives -1, and 23:00 one evening to 01:00 the
	 * next morning gives 0, because it counts elapsed 24-hour blocks, not calendar dates.
	 */
	public long getDifferenceDays(Date d1, Date d2) 
	{
	    long diff = d2.getTime() - d1.getTime();
	    return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}
	/**
	 * Reads the cached account record stored under JSONfetsAccount and returns walletBalance for
	 * balanceType 1, tmsWallet for 2, and 0.00 for any other type. Both keys are read before the
	 * type is checked, so a record missing either one returns 0.00 for both types; so does a
	 * missing or unparsable record.
	 */
	public double getProfileBalance(int balanceType, SharedPreferences settings)
	{
		double bal=0.00; JSONObject jsonObject=null; 
		try 
		{
			this.settings=settings;
			String retrievedJSON=this.settings.getString("JSONfetsAccount","0");
			// The default 0 passed to getString marks that no record is stored.
			if(retrievedJSON!=null && !retrievedJSON.equals("0"))
			{
				jsonObject=new JSONObject(retrievedJSON);
				double walletBal=jsonObject.getDouble("walletBalance");
				double commBal=jsonObject.getDouble("tmsWallet");
				if(balanceType==1)
					bal=walletBal;
				if(balanceType==2)
					bal=commBal;
			}
		} 
		catch (Throwable e) 
		{
		}
		return bal;
	}
	/**
	 * Adjusts one cached balance and writes the account record back. accBalType 1 picks
	 * walletBalance and 2 picks tmsWallet; TransType 2 adds amount, and a TransType other than 1
	 * or 2 leaves the balance unchanged. Returns false, writing nothing, when no record is stored
	 * or any step throws.
	 */
	public Boolean updateProfileBalance(int accBalType, int TransType, double amount, SharedPreferences settings)
	{
		try 
		{
			this.settings=settings;
			String retrievedJSON=this.settings.getString("JSONfetsAccount","0");
			if(retrievedJSON!=null && !retrievedJSON.equals("0"))
			{
				JSONObject jsonObject=new JSONObject(retrievedJSON);
				double walletBal=jsonObject.getDouble("walletBalance");
				double commBal=jsonObject.getDouble("tmsWallet");
				if(accBalType==1)
				{
					if(TransType==1)//debit
						walletBal-=amount;
					else if(TransType==2)
						walletBal+=amount;
				}
				if(accBalType==2)
				{
					if(TransType==1)//debit
						commBal-=amount;
					else if(TransType==2)
						commBal+=amount;
				}
				// Rebuilds the record from ten named fields: customerID, customerName, msisdn,
				// email, walletID, walletBalance, commissionID, commissionBalance, tmsWallet and
				// tmsLastTrans. Any other key in the stored record is dropped, and a missing field
				// throws and returns false. Keys are single-quoted or bare, which the lenient
				// parser accepts on the next read. Worked case: walletBalance 500.0 debited by
				// 120.5 is stored as 379.5.
				String jsonAcc="{'customerID':"+jsonObject.getInt("customerID")+",'customerName':"+JSONObject.quote(jsonObject.getString("customerName")) +
						",'msisdn':"+JSONObject.quote(jsonObject.getString("msisdn"))+",'email':"+JSONObject.quote(jsonObject.getString("email"))+",'walletID':"+jsonObject.getInt("walletID")+"" +
						",'walletBalance':"+walletBal+",'commissionID':"+jsonObject.getInt("commissionID")+",commissionBalance:"+jsonObject.getDouble("commissionBalance")+"" +
						",tmsWallet:"+commBal+",tmsLastTrans:"+jsonObject.getInt("tmsLastTrans")+"}";
				editor=this.settings.edit();
				editor.putString("JSONfetsAccount",jsonAcc);
				editor.commit();
				return true;
			}
			else
			{
				return false;
			}
		} 
		catch (Exception e) 
		{
            e.printStackTrace();
            return false;
		}
	}
	/**
	 * typeAccount 1 sets walletBalance and 2 sets tmsWallet to balance; any other value changes
	 * nothing. Returns false when nothing is stored under JSONfetsAccount or the stored text is not
	 * valid JSON. Otherwise it writes the record back in standard double-quoted form and returns
	 * true.
	 */
	public Boolean updateProfileBal(int typeAccount, double balance, SharedPreferences settings)
	{
		try
		{
			this.settings=settings;
			String retrievedJSON=this.settings.getString("JSONfetsAccount","0");
			if(retrievedJSON!=null && !retrievedJSON.equals("0"))
			{
				// Unlike updateProfileBalance, this edits the parsed object in place, so every
				// other key in the record survives the rewrite.
				JSONObject jsonObject=new JSONObject(retrievedJSON);
				if(typeAccount==1)
					jsonObject.put("walletBalance",balance);
				if(typeAccount==2)
					jsonObject.put("tmsWallet",balance);
				editor=this.settings.edit();
				editor.putString("JSONfetsAccount",jsonObject.toString());
				editor.commit();
				return true;
			}
			else
				return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Returns the first object in jsonArray whose receipt equals tranID, stopping at that match,
	 * or a responseCode 10 Invalid Object result when none matches. An element without receipt
	 * ends the scan by exception; since a match would already have stopped the loop, the Invalid
	 * Object result comes back.
	 */
	public JSONObject getObjectFromArr(JSONArray jsonArray, String tranID)
	{
		JSONObject jResult=null;
		try 
		{
            jResult=new JSONObject("{\"responseCode\":10,\"success\":false,\"message\":\"Invalid Object\"}");
			for (int i = 0; i<jsonArray.length(); i++) 
			{
				JSONObject jObj=jsonArray.getJSONObject(i);
				if(jObj.getString("receipt").equals(tranID))
				{
					jResult=jObj;
					break;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		return jResult;
	}
	/**
	 * Builds a fixed five-entry list of top-up networks. Each entry has id, name, categoryId,
	 * category, msisdn, wallet_id and a products value that is a single object, not an array,
	 * holding id, name, code and price 0. Callers must read products with getJSONObject, because
	 * getJSONArray on it throws. Each call parses the literal again and returns a new array.
	 */
	public JSONArray getNetworkList()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
                    + "{\"id\": 119,"
                    + "\"name\": \"MTN NG\","
					+ "\"categoryId\": 2,"
					+ "\"category\": \"Top-Up\","
                    + "\"msisdn\": \"2348030000000\","
                    + "\"wallet_id\": 121,"
                    + "\"products\":"
					+ "{"
					+ "\"id\": 124,"
					+ "\"name\": \"Direct Top-up\","
					+ "\"code\": \"10901\","
					+ "\"price\": 0"
					+ "}"
					+ "},"
                    + "{\"id\": 285,"
                    + "\"name\": \"Airtel NG\","
					+ "\"categoryId\": 2,"
					+ "\"category\": \"Top-Up\","
                    + "\"msisdn\": \"2348020000000\","
                    + "\"wallet_id\": 287,"
                    + "\"products\":"
					+ "{"
					+ "\"id\": 380,"
					+ "\"name\": \"Direct Top-up\","
					+ "\"code\":\"90102\","
					+ "\"price\": 0"
					+"}"
					+ "},"
					+ "{\"id\": 290,"
					+ "\"name\": \"Globacom NG\","
					+ "\"categoryId\": 2,"
					+ "\"category\": \"Top-Up\","
					+ "\"msisdn\": \"2348050000000\","
					+ "\"wallet_id\": 292, "
					+"\"products\":"
					+ "{"
					+ "\"id\": 383,"
					+ "\"name\": \"Direct Top-up\","
					+ "\"code\": \"91302\","
					+ "\"price\": 0"
					+"}"
					+ "},"
					+ "{\"id\": 295,"
					+ "\"name\": \"9mobile NG\","
					+ "\"categoryId\": 2,"
					+ "\"category\": \"Top-Up\","
					+ "\"msisdn\": \"2348090000000\","
					+ "\"wallet_id\": 297,"
					+ "\"products\":"
					+ "{"
					+ "\"id\": 386,"
					+ "\"name\": \"Direct Top-up\","
					+ "\"code\": \"90801\","
					+ "\"price\": 0"
					+ "}"
					+ "},"
					+ "{\"id\": 500,"
                    + "\"name\": \"Visafone NG\","
                    + "\"categoryId\": 2,"
                    + "\"category\": \"Top-Up\","
					+ "\"msisdn\": \"234043000000000\","
					+ "\"wallet_id\": 502,"
					+ "\"products\":"
					+ "{"
					+ "\"id\": 657,"
					+ "\"name\": \"Direct Top-Up\","
					+ "\"code\": \"83509 \","
					+ "\"price\": 0"
					+"}"
					+" }"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
		}
		return jArray;
	}
	/**
	 * Holds seven preset amounts, each with a numeric Value and a display name; the final Others
	 * entry has Value 0. The literal uses single quotes, which the org.json parser accepts as
	 * string delimiters.
	 */
	public JSONArray getAirtimeAmtList()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("[{'Value':100.00,'name':'NGN100.00'},{'Value':200.00,'name':'NGN200.00'},{'Value':400.00,'name':'NGN400.00'},{'Value':500.00,'name':'NGN500.00'},{'Value':750.00,'name':'NGN750.00'},{'Value':1000.00,'name':'NGN1000.00'},{'Value':0,'name':'Others'}]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
		}
		return jArray;
	}
	/**
	 * Fixed list of banks and payment services. Each entry has a code kept as a string, so leading
	 * zeros such as 000014 survive. Only the first three entries also carry an id; the rest have
	 * only code and name, so getInt("id") throws on them.
	 */
	public JSONArray getBankList()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{\"id\" : 31,"
					+ "\"code\" : \"000014\","
					+ "\"name\" : \"ACCESS BANK\"},"
					+ "{\"id\" : 31,"
					+ "\"code\" : \"000005\","
					+ "\"name\" : \"ACCESS BANK PLC (DIAMOND)\"},"
					+ "{\"id\" : 73,"
					+ "\"code\" : \"100013\","
					+ "\"name\" : \"ACCESS MOBILE\"},"
					+ "{\"code\" : \"090001\","
					+ "\"name\" : \"ASO SAVINGS AND LOANS\"},"
					+ "{\"code\" : \"100005\","
					+ "\"name\" : \"CELLULANT\"},"
					+ "{\"code\" : \"100015\","
					+ "\"name\" : \"CHAMS MOBILE\"},"
					+ "{\"code\" : \"000009\","
					+ "\"name\" : \"CITI BANK\"},"
					+ "{\"code\" : \"070006\","
					+ "\"name\" : \"COVENANT\"},"
					+ "{\"code\" : \"100006\","
					+ "\"name\" : \"E-Tranzact\"},"
					+ "{\"code\" : \"100021\","
					+ "\"name\" : \"EARTHOLEUM\"},"
					+ "{\"code\" : \"000010\","
					+ "\"name\" : \"ECOBANK NIGERIA PLC\"},"
					+ "{\"code\" : \"100008\","
					+ "\"name\" : \"ECOMOBILE\"},"
					+ "{\"code\" : \"000019\","
					+ "\"name\" : \"ENTERPRISE BANK PLC\"},"
					+ "{\"code\" : \"100014\","
					+ "\"name\" : \"FBN MONEY\"},"
					+ "{\"code\" : \"000007\","
					+ "\"name\" : \"FIDELITY BANK PLC\"},"
					+ "{\"code\" : \"100019\","
					+ "\"name\" : \"FIDELITY MOBILE\"},"
					+ "{\"code\" : \"000016\","
					+ "\"name\" : \"FIRST BANK OF NIGERIA PLC\"},"
					+ "{\"code\" : \"000003\","
					+ "\"name\" : \"FIRST CITY MONUMENT BANK (FCMB) PLC\"},"
					+ "{\"code\" : \"070002\","
					+ "\"name\" : \"FORTIS MICROFINANCE BANK\"},"
					+ "{\"code\" : \"100016\","
					+ "\"name\" : \"FORTIS MOBILE\"},"
					+ "{\"code\" : \"400001\","
					+ "\"name\" : \"FSDH\"},"
					+ "{\"code\" : \"000013\","
					+ "\"name\" : \"GUARANTY TRUST (GT) BANK PLC\"},"
					+ "{\"code\" : \"100009\","
					+ "\"name\" : \"GTMOBILE MONEY\"},"
					+ "{\"code\" : \"000006\","
					+ "\"name\" : \"JAIZ Bank\"},"
					+ "{\"code\" : \"090003\","
					+ "\"name\" : \"JUBILEE LIFE\"},"
					+ "{\"code\" : \"100017\","
					+ "\"name\" : \"HEDONMARK\"},"
					+ "{\"code\" : \"000020\","
					+ "\"name\" : \"HERITAGE BANK\"},"
					+ "{\"code\" : \"000002\","
					+ "\"name\" : \"KEYSTONE BANK PLC\"},"
					+ "{\"code\" : \"100011\","
					+ "\"name\" : \"MKUDI\"},"
					+ "{\"code\" : \"100020\","
					+ "\"name\" : \"MONEYBOX\"},"
					+ "{\"code\" : \"100002\","
					+ "\"name\" : \"PAGATECH\"},"
					+ "{\"code\" : \"100003\","
					+ "\"name\" : \"PARKWAY - ReadyCash\"},"
					+ "{\"code\" : \"090004\","
					+ "\"name\" : \"PARRALEX\"},"
					+ "{\"code\" : \"100004\","
					+ "\"name\" : \"PAYCOM\"},"
					+ "{\"code\" : \"000008\","
					+ "\"name\" : \"POLARIS BANK PLC\"},"
					+ "{\"code\" : \"000023\","
					+ "\"name\" : \"Providus Bank \"},"
					+ "{\"code\" : \"000012\","
					+ "\"name\" : \"STANBIC IBTC BANK PLC\"},"
					+ "{\"code\" : \"100007\","
					+ "\"name\" : \"STANBIC MOBILE MONEY\"},"
					+ "{\"code\" : \"000021\","
					+ "\"name\" : \"STANDARD CHARTERED BANK PLC\"},"
					+ "{\"code\" : \"000001\","
					+ "\"name\" : \"STERLING BANK PLC\"},"
					+ "{\"code\" : \"000022\","
					+ "\"name\" : \"Suntrust Bank\"},"
					+ "{\"code\" : \"100010\","
					+ "\"name\" : \"TEASY MOBILE\"},"
					+ "{\"code\" : \"090005\","
					+ "\"name\" : \"TRUSTBOND\"},"
					+ "{\"code\" : \"000018\","
					+ "\"name\" : \"UNION BANK OF NIGERIA PLC\"},"
					+ "{\"code\" : \"000004\","
					+ "\"name\" : \"UNITED BANK FOR AFRICA (UBA) PLC\"},"
					+ "{\"code\" : \"000011\","
					+ "\"name\" : \"UNITY BANK PLC\"},"
					+ "{\"code\" : \"100012\","
					+ "\"name\" : \"VTNETWORKS\"},"
					+ "{\"code\" : \"000017\","
					+ "\"name\" : \"WEMA BANK PLC\"},"
					+ "{\"code\" : \"000015\","
					+ "\"name\" : \"ZENITH INTERNATIONAL BANK PLC\"},"
					+ "{\"code\" : \"100018\","
					+ "\"name\" : \"ZENITH MOBILE\"}"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
		}
		return jArray;
	}
	/**
	 * Returns the last entry whose name equals bankName exactly, case and spaces included. It
	 * returns null when none matches or any element lacks name, and is meant for the names that
	 * getBankList supplies.
	 */
	public JSONObject getBankByName(JSONArray jsonArray, String bankName)
	{
		JSONObject jsonObject=null;
		try 
		{
			for (int i = 0; i<jsonArray.length(); i++) 
				if(jsonArray.getJSONObject(i).getString("name").equals(bankName))
					jsonObject=jsonArray.getJSONObject(i);
		} 
		catch (Exception e) 
		{
			return null;
		} 
		catch (Throwable e) 
		{
    	}
    	return jsonObject;
	}
	/**
	 * Holds one agency-banking provider with name, code, id, desc and a products array of three
	 * services with ids 1 to 3. That name-and-products layout is what JsonProducts and
	 * JsonObjProducts search.
	 */
	public JSONArray AgencyBanking()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{\"name\":\"UBA Banking\","
					+ "\"code\":\"033\","
					+ "\"id\":1,"
					+ "\"desc\":\"UBA agency banking\","
					+ "\"products\":"
					+ "["
					+ "{\"id\":1,\"name\":\"New Account\",\"description\":\"Create a new uba account\"},"
					+ "{\"id\":2,\"name\":\"Cash Out\",\"description\":\"Withdraw cash from UBA account\"},"
					+ "{\"id\":3,\"name\":\"Cash In\",\"description\":\"Deposit cash to UBA account\"}"
					+ "]"
					+ "}"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{}
		return jArray;
	}
	/**
	 * Holds four fixed service entries, each with name, id 1 to 4 and desc, and no products array.
	 */
	public JSONArray others()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{\"name\":\"Loan E-request\","
					+ "\"id\":1,"
					+ "\"desc\":\"Request loan for beneficiary\""
					+ "},"
					+ "{\"name\":\"Loan PayBack\","
					+ "\"id\":2,"
					+ "\"desc\":\"Pay back loan for beneficiary\""
					+ "},"
					+ "{\"name\":\"Disbursement\","
					+ "\"id\":3,"
					+ "\"desc\":\"Cash disbursement programs\""
					+ "},"
					+ "{\"name\":\"Pensions \","
					+ "\"id\":4,"
					+ "\"desc\":\"Register and make payment for a plan\""
					+ "}"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{}
		return jArray;
	}
	/**
	 * Holds two cash-out options, each with lookup true, a logo_id, a desc and its own tranId, 10
	 * and 16.
	 */
	public JSONArray cashout()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{\"name\":\"Cash Out\","
					+ "\"lookup\":true,"
					+ "\"logo_id\":1,"
					+ "\"desc\":\"Initiate cash out for wallet customer\","
					+ "\"tranId\":10"
					+ "},"
					+ "{\"name\":\"Redeem Cash\","
					+ "\"lookup\":true,"
					+ "\"logo_id\":2,"
					+ "\"desc\":\"Redeem cash using code\","
					+ "\"tranId\":16"
					+ "}"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{}
		return jArray;
	}
	/**
	 * Holds three transfer options with tranIds 25, 9 and 14, each with lookup true and a logo_id.
	 * banks_data is true only for the first.
	 */
	public JSONArray Transfers()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{\"name\":\"Bank Transfer\","
					+ "\"lookup\":true,"
					+ "\"logo_id\":1,"
					+ "\"banks_data\":true,"
					+ "\"desc\":\"Transfer customer's cash to bank\","
					+ "\"tranId\":25"
					+ "},"
					+ "{\"name\":\"Transfer to Wallet\","
					+ "\"lookup\":true,"
					+ "\"logo_id\":2,"
					+ "\"banks_data\":false,"
					+ "\"desc\":\"Transfer money to other customer's wallet\","
					+ "\"tranId\":9"
					+ "},"
					+ "{\"name\":\"Transfer to Phone\","
					+ "\"lookup\":true,"
					+ "\"logo_id\":3,"
					+ "\"banks_data\":false,"
					+ "\"desc\":\"Redeem cash via Agents, ATM and others \","
					+ "\"tranId\":14"
					+ "}"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{}
		return jArray;
	}
	/**
	 * Holds six honorifics listed alphabetically by name, so ids 6, 3, 1, 2, 4 and 5 do not follow
	 * list position. A choice must be mapped to its id through the entry, not its index.
	 */
	public JSONArray title()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{"
					+ "\"id\":6,"
					+ "\"name\":\"Dr.\""
					+ "},"
					+ "{"
					+ "\"id\":3,"
					+ "\"name\":\"Miss.\""
					+ "},"
					+ "{"
					+ "\"id\":1,"
					+ "\"name\":\"Mr.\""
					+ "},"
					+ "{"
					+ "\"id\":2,"
					+ "\"name\":\"Mrs.\""
					+ "},"
					+ "{"
					+ "\"id\":4,"
					+ "\"name\":\"Ms.\""
					+ "},"
					+ "{"
					+ "\"id\":5,"
					+ "\"name\":\"Prof.\""
					+ "}"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{}
		return jArray;
	}
	/**
	 * Holds twelve entries, each with id, name and an image string formed from the name plus
	 * _small.
	 */
	public JSONArray AnimalAuthentication()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{"
					+ "\"id\":1,"
					+ "\"name\":\"dog\","
					+ "\"image\":\"dog_small\""
					+ "},"
					+ "{"
					+ "\"id\":2,"
					+ "\"name\":\"cat\","
					+ "\"image\":\"cat_small\""
					+ "},"
					+ "{"
					+ "\"id\":3,"
					+ "\"name\":\"rat\","
					+ "\"image\":\"rat_small\""
					+ "},"
					+ "{"
					+ "\"id\":4,"
					+ "\"name\":\"lion\","
					+ "\"image\":\"lion_small\""
					+ "},"
					+ "{"
					+ "\"id\":5,"
					+ "\"name\":\"horse\","
					+ "\"image\":\"horse_small\""
					+ "},"
					+ "{"
					+ "\"id\":6,"
					+ "\"name\":\"snake\","
					+ "\"image\":\"snake_small\""
					+ "},"
					+ "{"
					+ "\"id\":7,"
					+ "\"name\":\"monkey\","
					+ "\"image\":\"monkey_small\""
					+ "},"
					+ "{"
					+ "\"id\":8,"
					+ "\"name\":\"elephant\","
					+ "\"image\":\"elephant_small\""
					+ "},"
					+ "{"
					+ "\"id\":7,"
					+ "\"name\":\"hen\","
					+ "\"image\":\"hen_small\""
					+ "},"
					+ "{"
					+ "\"id\":8,"
					+ "\"name\":\"butterfly\","
					+ "\"image\":\"butterfly_small\""
					+ "},"
					+ "{"
					+ "\"id\":9,"
					+ "\"name\":\"bird\","
					+ "\"image\":\"bird_small\""
					+ "},"
					+ "{"
					+ "\"id\":10,"
					+ "\"name\":\"goat\","
					+ "\"image\":\"goat_small\""
					+ "}"
					+ "]");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{}
		return jArray;
	}
	/**
	 * Holds thirty-seven states in alphabetical order with ids 1 to 37, each with an lga array of
	 * id and name pairs. LGA ids mostly run upward from 1 in state order, but those under FCT run
	 * 768 to 773 and the last Anambra entry is 774, so an LGA id does not give its state's
	 * position. Lookups should go through the nested arrays.
	 */
	public JSONArray NigeriaStates()
	{
		JSONArray jArray=null;
		try 
		{
			jArray=new JSONArray("["
					+ "{"
					+ "\"id\":1,"
					+ "\"name\":\"Abia\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":1,\"name\":\"ABA NORTH\"},"
					+ "{\"id\":2,\"name\":\"ABA SOUTH\"},"
					+ "{\"id\":3,\"name\":\"AROCHUKWU\"},"
					+ "{\"id\":4,\"name\":\"BENDE\"},"
					+ "{\"id\":5,\"name\":\"IKWUANO\"},"
					+ "{\"id\":6,\"name\":\"ISIALA NGWA NORTH\"},"
					+ "{\"id\":7,\"name\":\"ISIALA NGWA SOUTH\"},"
					+ "{\"id\":8,\"name\":\"ISUIKWUATO\"},"
					+ "{\"id\":9,\"name\":\"UMU-NNEOCHI\"},"
					+ "{\"id\":10,\"name\":\"OBIO NGWA\"},"
					+ "{\"id\":11,\"name\":\"OHAFIA\"},"
					+ "{\"id\":12,\"name\":\"OSISIOMA NGWA\"},"
					+ "{\"id\":13,\"name\":\"UGWUNAGBO\"},"
					+ "{\"id\":14,\"name\":\"UKWA EAST\"},"
					+ "{\"id\":15,\"name\":\"UKWA WEST\"},"
					+ "{\"id\":16,\"name\":\"UMUAHIA NORTH\"},"
					+ "{\"id\":17,\"name\":\"UMUAHIA SOUTH\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":2,"
					+ "\"name\":\"Adamawa\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":18,\"name\":\"DEMSA\"},"
					+ "{\"id\":19,\"name\":\"FUFORE\"},"
					+ "{\"id\":20,\"name\":\"GANYE\"},"
					+ "{\"id\":21,\"name\":\"GIREI\"},"
					+ "{\"id\":22,\"name\":\"GOMBI\"},"
					+ "{\"id\":23,\"name\":\"GUYUK\"},"
					+ "{\"id\":24,\"name\":\"HONG\"},"
					+ "{\"id\":25,\"name\":\"JADA\"},"
					+ "{\"id\":26,\"name\":\"YOLA NORTH\"},"
					+ "{\"id\":27,\"name\":\"LAMURDE\"},"
					+ "{\"id\":28,\"name\":\"MADAGALI\"},"
					+ "{\"id\":29,\"name\":\"MAIHA\"},"
					+ "{\"id\":30,\"name\":\"MAYO-BELWA\"},"
					+ "{\"id\":31,\"name\":\"MICHIKA\"},"
					+ "{\"id\":32,\"name\":\"MUBI NORTH\"},"
					+ "{\"id\":33,\"name\":\"MUBI SOUTH\"},"
					+ "{\"id\":34,\"name\":\"NUMAN\"},"
					+ "{\"id\":35,\"name\":\"SHELLENG\"},"
					+ "{\"id\":36,\"name\":\"SONG\"},"
					+ "{\"id\":37,\"name\":\"TOUNGO\"},"
					+ "{\"id\":38,\"name\":\"YOLA SOUTH\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":3,"
					+ "\"name\":\"Akwa Ibom\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":39,\"name\":\"ABAK\"},"
					+ "{\"id\":40,\"name\":\"EASTERN OBOLO\"},"
					+ "{\"id\":41,\"name\":\"EKET\"},"
					+ "{\"id\":42,\"name\":\"NSIT ATAI\"},"
					+ "{\"id\":43,\"name\":\"ESSIEN UDIM\"},"
					+ "{\"id\":44,\"name\":\"ETIM EKPO\"},"
					+ "{\"id\":45,\"name\":\"ETINAN\"},"
					+ "{\"id\":46,\"name\":\"IBENO\"},"
					+ "{\"id\":47,\"name\":\"IBESIKPO ASUTAN\"},"
					+ "{\"id\":48,\"name\":\"IBIONO IBOM\"},"
					+ "{\"id\":49,\"name\":\"IKA\"},"
					+ "{\"id\":50,\"name\":\"IKONO\"},"
					+ "{\"id\":51,\"name\":\"IKOT ABASI\"},"
					+ "{\"id\":52,\"name\":\"IKOT EKPENE\"},"
					+ "{\"id\":53,\"name\":\"INI\"},"
					+ "{\"id\":54,\"name\":\"ITU\"},"
					+ "{\"id\":55,\"name\":\"MBO\"},"
					+ "{\"id\":56,\"name\":\"MKPAT ENIN\"},"
					+ "{\"id\":57,\"name\":\"NSIT IBOM\"},"
					+ "{\"id\":58,\"name\":\"NSIT UBIUM\"},"
					+ "{\"id\":59,\"name\":\"OBAT AKARA\"},"
					+ "{\"id\":60,\"name\":\"OKOBO\"},"
					+ "{\"id\":61,\"name\":\"ONNA\"},"
					+ "{\"id\":62,\"name\":\"ORON\"},"
					+ "{\"id\":63,\"name\":\"ORUK ANAM\"},"
					+ "{\"id\":64,\"name\":\"UDUNG UKO\"},"
					+ "{\"id\":65,\"name\":\"UKANAFUN\"},"
					+ "{\"id\":66,\"name\":\"ESIT EKET\"},"
					+ "{\"id\":67,\"name\":\"URUAN\"},"
					+ "{\"id\":68,\"name\":\"URUE OFFONG/ORUK\"},"
					+ "{\"id\":69,\"name\":\"UYO\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":4,"
					+ "\"name\":\"Anambra\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":70,\"name\":\"AGUATA\"},"
					+ "{\"id\":71,\"name\":\"ANAMBRA EAST\"},"
					+ "{\"id\":72,\"name\":\"ANAMBRA WEST\"},"
					+ "{\"id\":73,\"name\":\"AWKA NORTH\"},"
					+ "{\"id\":74,\"name\":\"AWKA SOUTH\"},"
					+ "{\"id\":75,\"name\":\"AYAMELUM\"},"
					+ "{\"id\":76,\"name\":\"DUNUKOFIA\"},"
					+ "{\"id\":77,\"name\":\"EKWUSIGWO\"},"
					+ "{\"id\":78,\"name\":\"IDEMILI NORTH\"},"
					+ "{\"id\":79,\"name\":\"IDEMILI SOUTH\"},"
					+ "{\"id\":80,\"name\":\"IHIALA\"},"
					+ "{\"id\":81,\"name\":\"NJIKOKA\"},"
					+ "{\"id\":82,\"name\":\"NNEWI NORTH\"},"
					+ "{\"id\":83,\"name\":\"NNEWI SOUTH\"},"
					+ "{\"id\":84,\"name\":\"OGBARU\"},"
					+ "{\"id\":85,\"name\":\"ONITSHA NORTH\"},"
					+ "{\"id\":86,\"name\":\"ONITSHA SOUTH\"},"
					+ "{\"id\":87,\"name\":\"ORUMBA NORTH\"},"
					+ "{\"id\":88,\"name\":\"ORUMBA SOUTH\"},"
					+ "{\"id\":89,\"name\":\"OYI\"},"
					+ "{\"id\":774,\"name\":\"ANIOCHA\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":5,"
					+ "\"name\":\"Bauchi\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":90,\"name\":\"ALKALERI\"},"
					+ "{\"id\":91,\"name\":\"BAUCHI\"},"
					+ "{\"id\":92,\"name\":\"BOGORO\"},"
					+ "{\"id\":93,\"name\":\"DAMBAN\"},"
					+ "{\"id\":94,\"name\":\"DARAZO\"},"
					+ "{\"id\":95,\"name\":\"DASS\"},"
					+ "{\"id\":96,\"name\":\"GAMAWA\"},"
					+ "{\"id\":97,\"name\":\"GANJUWA\"},"
					+ "{\"id\":98,\"name\":\"GIADE\"},"
					+ "{\"id\":99,\"name\":\"ITAS/GADAU\"},"
					+ "{\"id\":100,\"name\":\"JAMA'ARE\"},"
					+ "{\"id\":101,\"name\":\"KATAGUM\"},"
					+ "{\"id\":102,\"name\":\"KIRFI\"},"
					+ "{\"id\":103,\"name\":\"MISAU\"},"
					+ "{\"id\":104,\"name\":\"NINGI\"},"
					+ "{\"id\":105,\"name\":\"SHIRA\"},"
					+ "{\"id\":106,\"name\":\"TAFAWA BALEWA\"},"
					+ "{\"id\":107,\"name\":\"TORO\"},"
					+ "{\"id\":108,\"name\":\"WARJI\"},"
					+ "{\"id\":109,\"name\":\"ZAKI\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":6,"
					+ "\"name\":\"Bayelsa\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":110,\"name\":\"BRASS\"},"
					+ "{\"id\":111,\"name\":\"EKEREMOR\"},"
					+ "{\"id\":112,\"name\":\"KOLOKUMA/OPOKUMA\"},"
					+ "{\"id\":113,\"name\":\"NEMBE\"},"
					+ "{\"id\":114,\"name\":\"OGBIA\"},"
					+ "{\"id\":115,\"name\":\"SAGBAMA\"},"
					+ "{\"id\":116,\"name\":\" SOUTHERN IJAW\"},"
					+ "{\"id\":117,\"name\":\"YENAGOA\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":7,"
					+ "\"name\":\"Benue\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":118,\"name\":\"ADO\"},"
					+ "{\"id\":119,\"name\":\"AGATU\"},"
					+ "{\"id\":120,\"name\":\"APA\"},"
					+ "{\"id\":121,\"name\":\"BURUKU\"},"
					+ "{\"id\":122,\"name\":\"GBOKO\"},"
					+ "{\"id\":123,\"name\":\"GUMA\"},"
					+ "{\"id\":124,\"name\":\"GWER EAST\"},"
					+ "{\"id\":125,\"name\":\"GWER WEST\"},"
					+ "{\"id\":126,\"name\":\"KATSINA ALA\"},"
					+ "{\"id\":127,\"name\":\"KONSHISHA\"},"
					+ "{\"id\":128,\"name\":\"KWANDE\"},"
					+ "{\"id\":129,\"name\":\"LOGO\"},"
					+ "{\"id\":130,\"name\":\"MAKURDI\"},"
					+ "{\"id\":131,\"name\":\"OBI\"},"
					+ "{\"id\":132,\"name\":\"OGBADIBO\"},"
					+ "{\"id\":133,\"name\":\"OHIMINI\"},"
					+ "{\"id\":134,\"name\":\"OJU\"},"
					+ "{\"id\":135,\"name\":\"OKPOKWU\"},"
					+ "{\"id\":136,\"name\":\"OTUKPO\"},"
					+ "{\"id\":137,\"name\":\"TARKA\"},"
					+ "{\"id\":138,\"name\":\"UKUM\"},"
					+ "{\"id\":139,\"name\":\"USHONGO\"},"
					+ "{\"id\":140,\"name\":\"VANDEIKYA\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":8,"
					+ "\"name\":\"Borno\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":141,\"name\":\"ABADAN\"},"
					+ "{\"id\":142,\"name\":\"ASKIRA UBA\"},"
					+ "{\"id\":143,\"name\":\"BAMA\"},"
					+ "{\"id\":144,\"name\":\"BAYO\"},"
					+ "{\"id\":145,\"name\":\"BIU\"},"
					+ "{\"id\":146,\"name\":\"CHIBOK\"},"
					+ "{\"id\":147,\"name\":\"DAMBOA\"},"
					+ "{\"id\":148,\"name\":\"DIKWA\"},"
					+ "{\"id\":149,\"name\":\"GUBIO\"},"
					+ "{\"id\":150,\"name\":\"GUZAMALA\"},"
					+ "{\"id\":151,\"name\":\"GWOZA\"},"
					+ "{\"id\":152,\"name\":\"HAWUL\"},"
					+ "{\"id\":153,\"name\":\"JERE\"},"
					+ "{\"id\":154,\"name\":\"KAGA\"},"
					+ "{\"id\":155,\"name\":\"KALA BALGE\"},"
					+ "{\"id\":156,\"name\":\"KONDUGA\"},"
					+ "{\"id\":157,\"name\":\"KUKAWA\"},"
					+ "{\"id\":158,\"name\":\"KKWAYA KUSAR\"},"
					+ "{\"id\":159,\"name\":\"MAFA\"},"
					+ "{\"id\":160,\"name\":\"MAGUMERI\"},"
					+ "{\"id\":161,\"name\":\"MAIDUGURI METRO\"},"
					+ "{\"id\":162,\"name\":\"MARTE\"},"
					+ "{\"id\":163,\"name\":\"MOBBAR\"},"
					+ "{\"id\":164,\"name\":\"MONGUNO\"},"
					+ "{\"id\":165,\"name\":\"NGALA\"},"
					+ "{\"id\":166,\"name\":\"NGANZAI\"},"
					+ "{\"id\":167,\"name\":\"SHANI\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":9,"
					+ "\"name\":\"Cross River\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":168,\"name\":\"ABI\"},"
					+ "{\"id\":169,\"name\":\"AKAMKPA\"},"
					+ "{\"id\":170,\"name\":\"AKPABUYO\"},"
					+ "{\"id\":171,\"name\":\"BAKASSI\"},"
					+ "{\"id\":172,\"name\":\"BEKWARRA\"},"
					+ "{\"id\":173,\"name\":\"BIASE\"},"
					+ "{\"id\":174,\"name\":\"BOKI\"},"
					+ "{\"id\":175,\"name\":\"CALABAR MUNICIPAL\"},"
					+ "{\"id\":176,\"name\":\"CALABAR SOUTH\"},"
					+ "{\"id\":177,\"name\":\"ETUNG\"},"
					+ "{\"id\":178,\"name\":\"IKOM\"},"
					+ "{\"id\":179,\"name\":\"OBANLIKU\"},"
					+ "{\"id\":180,\"name\":\"OBUBRA\"},"
					+ "{\"id\":181,\"name\":\"OBUDU\"},"
					+ "{\"id\":182,\"name\":\"ODUKPANI\"},"
					+ "{\"id\":183,\"name\":\"OGOJA\"},"
					+ "{\"id\":184,\"name\":\"YAKURR\"},"
					+ "{\"id\":185,\"name\":\"YALA\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":10,"
					+ "\"name\":\"Delta\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":186,\"name\":\"ANIOCHA NORTH\"},"
					+ "{\"id\":187,\"name\":\"ANIOCHA SOUTH\"},"
					+ "{\"id\":188,\"name\":\"BOMADI\"},"
					+ "{\"id\":189,\"name\":\"BURUTU\"},"
					+ "{\"id\":190,\"name\":\"ETHIOPE EAST\"},"
					+ "{\"id\":191,\"name\":\"ETHIOPE WEST\"},"
					+ "{\"id\":192,\"name\":\"IKA NORTH EAST\"},"
					+ "{\"id\":193,\"name\":\"IKA SOUTH\"},"
					+ "{\"id\":194,\"name\":\"ISOKO NORTH\"},"
					+ "{\"id\":195,\"name\":\"ISOKO SOUTH\"},"
					+ "{\"id\":196,\"name\":\"NDOKWA EAST\"},"
					+ "{\"id\":197,\"name\":\"NDOKWA WEST\"},"
					+ "{\"id\":198,\"name\":\"OKPE\"},"
					+ "{\"id\":199,\"name\":\"OSHIMILI NORTH\"},"
					+ "{\"id\":200,\"name\":\"OSHIMILI SOUTH\"},"
					+ "{\"id\":201,\"name\":\"PATANI\"},"
					+ "{\"id\":202,\"name\":\"SAPELE\"},"
					+ "{\"id\":203,\"name\":\"UDU\"},"
					+ "{\"id\":204,\"name\":\"UGHELLI NORTH\"},"
					+ "{\"id\":205,\"name\":\"UGHELLI SOUTH\"},"
					+ "{\"id\":206,\"name\":\"UKWUANI\"},"
					+ "{\"id\":207,\"name\":\"UVWIE\"},"
					+ "{\"id\":208,\"name\":\"WARRI SOUTH\"},"
					+ "{\"id\":209,\"name\":\"WARRI NORTH\"},"
					+ "{\"id\":210,\"name\":\"WARRI SOUTH-WEST\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":11,"
					+ "\"name\":\"Ebonyi\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":211,\"name\":\"ABAKALIKI\"},"
					+ "{\"id\":212,\"name\":\"AFIKPO NORTH\"},"
					+ "{\"id\":213,\"name\":\"AFIKPO SOUTH\"},"
					+ "{\"id\":214,\"name\":\"EBONYI\"},"
					+ "{\"id\":215,\"name\":\"EZZA NORTH\"},"
					+ "{\"id\":216,\"name\":\"EZZA SOUTH\"},"
					+ "{\"id\":217,\"name\":\"IKWO\"},"
					+ "{\"id\":218,\"name\":\"ISHIELU\"},"
					+ "{\"id\":219,\"name\":\"IVO\"},"
					+ "{\"id\":220,\"name\":\"IZZI\"},"
					+ "{\"id\":221,\"name\":\"OHAOZARA\"},"
					+ "{\"id\":222,\"name\":\"OHAUKWU\"},"
					+ "{\"id\":223,\"name\":\"ONICHA\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":12,"
					+ "\"name\":\"Edo\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":224,\"name\":\"AKOKO EDO\"},"
					+ "{\"id\":225,\"name\":\"EGOR\"},"
					+ "{\"id\":226,\"name\":\"ESAN CENTRAL\"},"
					+ "{\"id\":227,\"name\":\"ESAN NORTH\"},"
					+ "{\"id\":228,\"name\":\"ESAN SOUTH\"},"
					+ "{\"id\":229,\"name\":\"ESAN WEST\"},"
					+ "{\"id\":230,\"name\":\"ETSAKO CENTRAL\"},"
					+ "{\"id\":231,\"name\":\"ETSAKO EAST\"},"
					+ "{\"id\":232,\"name\":\"ETSAKO WEST\"},"
					+ "{\"id\":233,\"name\":\"IGUEBEN\"},"
					+ "{\"id\":234,\"name\":\"IKPOBA OKHA\"},"
					+ "{\"id\":235,\"name\":\"OREDO\"},"
					+ "{\"id\":236,\"name\":\"ORHIONWON\"},"
					+ "{\"id\":237,\"name\":\"OVIA NORTH\"},"
					+ "{\"id\":238,\"name\":\"OVIA SOUTH\"},"
					+ "{\"id\":239,\"name\":\"OWAN EAST\"},"
					+ "{\"id\":240,\"name\":\"OWAN WEST\"},"
					+ "{\"id\":241,\"name\":\"UHUNMWONDE\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":13,"
					+ "\"name\":\"Ekiti\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":242,\"name\":\"ADO EKITI\"},"
					+ "{\"id\":243,\"name\":\"AIYEKIRE\"},"
					+ "{\"id\":244,\"name\":\"EFON\"},"
					+ "{\"id\":245,\"name\":\"EKITI EAST\"},"
					+ "{\"id\":246,\"name\":\"EKITI SOUTH\"},"
					+ "{\"id\":247,\"name\":\"EKITI WEST\"},"
					+ "{\"id\":248,\"name\":\"EMURE\"},"
					+ "{\"id\":249,\"name\":\"IDO-OSI\"},"
					+ "{\"id\":250,\"name\":\"IJERO\"},"
					+ "{\"id\":251,\"name\":\"IKERE\"},"
					+ "{\"id\":252,\"name\":\"IKOLE\"},"
					+ "{\"id\":253,\"name\":\"ILEJEMEJI\"},"
					+ "{\"id\":254,\"name\":\"IREPODUN/IFELODUN\"},"
					+ "{\"id\":255,\"name\":\"ISE/ORUN\"},"
					+ "{\"id\":256,\"name\":\"MOBA\"},"
					+ "{\"id\":257,\"name\":\"OYE\"}"
					+ "]"
					+ "},"
					+ "{\"id\":14,\"name\":\"Enugu\", \"lga\":"
					+ "["
					+ "{\"id\":258,\"name\":\"AGWU\"},"
					+ "{\"id\":259,\"name\":\"ANINRI\"},"
					+ "{\"id\":260,\"name\":\"ENUGU EAST\"},"
					+ "{\"id\":261,\"name\":\"ENUGU NORTH\"},"
					+ "{\"id\":262,\"name\":\"ENUGU SOUTH\"},"
					+ "{\"id\":263,\"name\":\"EZEAGU\"},"
					+ "{\"id\":264,\"name\":\"IGBO ETITI\"},"
					+ "{\"id\":265,\"name\":\"IGBO EZE NORTH\"},"
					+ "{\"id\":266,\"name\":\"IGBO EZE SOUTH\"},"
					+ "{\"id\":267,\"name\":\"ISI UZO\"},"
					+ "{\"id\":268,\"name\":\"NKANU EAST\"},"
					+ "{\"id\":269,\"name\":\"NKANU WEST\"},"
					+ "{\"id\":270,\"name\":\"NSUKKA\"},"
					+ "{\"id\":271,\"name\":\"OJI RIVER\"},"
					+ "{\"id\":272,\"name\":\"UDENU\"},"
					+ "{\"id\":273,\"name\":\"UDI\"},"
					+ "{\"id\":274,\"name\":\"UZO UWANI\"}"
					+ "]"
					+ "},"
					+ "{\"id\":15,\"name\":\"FCT\", \"lga\":"
					+ "["
					+ "{\"id\":768,\"name\":\"ABAJI\"},"
					+ "{\"id\":769,\"name\":\"ABUJA MUNICIPAL\"},"
					+ "{\"id\":770,\"name\":\"BWARI\"},"
					+ "{\"id\":771,\"name\":\"GWAGWALADA\"},"
					+ "{\"id\":772,\"name\":\"KUJE\"},"
					+ "{\"id\":773,\"name\":\"KWALI\"}"
					+ "]"
					+ "},"
					+ "{\"id\":16,\"name\":\"Gombe\", \"lga\":"
					+ "["
					+ "{\"id\":275,\"name\":\"AKKO\"},"
					+ "{\"id\":276,\"name\":\"BALANGA\"},"
					+ "{\"id\":277,\"name\":\"BILLIRI\"},"
					+ "{\"id\":278,\"name\":\"DUKKU\"},"
					+ "{\"id\":279,\"name\":\"FUNAKAYE\"},"
					+ "{\"id\":280,\"name\":\"GOMBE\"},"
					+ "{\"id\":281,\"name\":\"KALTUNGO\"},"
					+ "{\"id\":282,\"name\":\"KWAMI\"},"
					+ "{\"id\":283,\"name\":\"NAFADA\"},"
					+ "{\"id\":284,\"name\":\"SHOMGOM\"},"
					+ "{\"id\":285,\"name\":\"YAMALTU/DEBA\"}"
					+ "]"
					+ "},"
					+ "{\"id\":17,\"name\":\"Imo\", \"lga\":"
					+ "["
					+ "{\"id\":286,\"name\":\"ABOH MBAISE\"},"
					+ "{\"id\":287,\"name\":\"AHIAZU MBAISE\"},"
					+ "{\"id\":288,\"name\":\"EHIME MBANO\"},"
					+ "{\"id\":289,\"name\":\"EZINIHITTE\"},"
					+ "{\"id\":290,\"name\":\"IDEATO NORTH\"},"
					+ "{\"id\":291,\"name\":\"IDEATO SOUTH\"},"
					+ "{\"id\":292,\"name\":\"IHITTE UBOMA\"},"
					+ "{\"id\":293,\"name\":\"IKEDURU\"},"
					+ "{\"id\":294,\"name\":\"ISIALA MBANO\"},"
					+ "{\"id\":295,\"name\":\"ISU\"},"
					+ "{\"id\":296,\"name\":\"MBAITOLI\"},"
					+ "{\"id\":297,\"name\":\"NGOR/OKPALA\"},"
					+ "{\"id\":298,\"name\":\"NJABA\"},"
					+ "{\"id\":299,\"name\":\"NKWANGELE\"},"
					+ "{\"id\":300,\"name\":\"NKWERRE\"},"
					+ "{\"id\":301,\"name\":\"OBOWO\"},"
					+ "{\"id\":302,\"name\":\"OGUTA\"},"
					+ "{\"id\":303,\"name\":\"OHAJI/EGBEMA\"},"
					+ "{\"id\":304,\"name\":\"OKIGWE\"},"
					+ "{\"id\":305,\"name\":\"ONUIMO\"},"
					+ "{\"id\":306,\"name\":\"ORLU\"},"
					+ "{\"id\":307,\"name\":\"ORSU\"},"
					+ "{\"id\":308,\"name\":\"ORU EAST\"},"
					+ "{\"id\":309,\"name\":\"ORU WEST\"},"
					+ "{\"id\":310,\"name\":\"OWERRI MUNICIPAL\"},"
					+ "{\"id\":311,\"name\":\"OWERRI NORTH\"},"
					+ "{\"id\":312,\"name\":\"OWERRI WEST\"}"
					+ "]"
					+ "},"
					+ "{\"id\":18,\"name\":\"Jigawa\", \"lga\":"
					+ "["
					+ "{\"id\":313,\"name\":\"AUYO\"},"
					+ "{\"id\":314,\"name\":\"BABURA\"},"
					+ "{\"id\":315,\"name\":\"BIRNIN KUDU\"},"
					+ "{\"id\":316,\"name\":\"BIRNIWA\"},"
					+ "{\"id\":317,\"name\":\"GAGARAWA\"},"
					+ "{\"id\":318,\"name\":\"BUJI\"},"
					+ "{\"id\":319,\"name\":\"DUTSE\"},"
					+ "{\"id\":320,\"name\":\"GARKI\"},"
					+ "{\"id\":321,\"name\":\"GUMEL\"},"
					+ "{\"id\":322,\"name\":\"GURI\"},"
					+ "{\"id\":323,\"name\":\"GWARAM\"},"
					+ "{\"id\":324,\"name\":\"GWIWA\"},"
					+ "{\"id\":325,\"name\":\"HADEJIA\"},"
					+ "{\"id\":326,\"name\":\"JAHUN\"},"
					+ "{\"id\":327,\"name\":\"KAFIN HAUSA\"},"
					+ "{\"id\":328,\"name\":\"KAUGAMA\"},"
					+ "{\"id\":329,\"name\":\"KAZAURE\"},"
					+ "{\"id\":330,\"name\":\"KIRI-KASAMMA\"},"
					+ "{\"id\":331,\"name\":\"KIYAWA\"},"
					+ "{\"id\":332,\"name\":\"MAIGATARI\"},"
					+ "{\"id\":333,\"name\":\"MALAM MADORI\"},"
					+ "{\"id\":334,\"name\":\"MIGA\"},"
					+ "{\"id\":335,\"name\":\"RINGIM\"},"
					+ "{\"id\":336,\"name\":\"RONI\"},"
					+ "{\"id\":337,\"name\":\"SULE TAKARKAR\"},"
					+ "{\"id\":338,\"name\":\"TAURA\"},"
					+ "{\"id\":339,\"name\":\"YANKWASHI\"}"
					+ "]"
					+ "},"
					+ "{\"id\":19,\"name\":\"Kaduna\", \"lga\":"
					+ "["
					+ "{\"id\":340,\"name\":\"BIRNIN GWARI\"},"
					+ "{\"id\":341,\"name\":\"CHIKUN\"},"
					+ "{\"id\":342,\"name\":\"GIWA\"},"
					+ "{\"id\":343,\"name\":\"KAJURU\"},"
					+ "{\"id\":344,\"name\":\"IGABI\"},"
					+ "{\"id\":345,\"name\":\"IKARA\"},"
					+ "{\"id\":346,\"name\":\"JABA\"},"
					+ "{\"id\":347,\"name\":\"JEMA'A\"},"
					+ "{\"id\":348,\"name\":\"KACHIA\"},"
					+ "{\"id\":349,\"name\":\"KADUNA NORTH\"},"
					+ "{\"id\":350,\"name\":\"KADUNA SOUTH\"},"
					+ "{\"id\":351,\"name\":\"KAGARKO\"},"
					+ "{\"id\":352,\"name\":\"KAURA\"},"
					+ "{\"id\":353,\"name\":\"KAURU\"},"
					+ "{\"id\":354,\"name\":\"KUBAU\"},"
					+ "{\"id\":355,\"name\":\"KUDAN\"},"
					+ "{\"id\":356,\"name\":\"LERE\"},"
					+ "{\"id\":357,\"name\":\"MAKARFI\"},"
					+ "{\"id\":358,\"name\":\"SABON GARI\"},"
					+ "{\"id\":359,\"name\":\"SANGA\"},"
					+ "{\"id\":360,\"name\":\"SOBA\"},"
					+ "{\"id\":361,\"name\":\"ZANGON KATAF\"},"
					+ "{\"id\":362,\"name\":\"ZARIA\"}"
					+ "]"
					+ "},"
					+ "{\"id\":20,\"name\":\"Kano\", \"lga\":"
					+ "["
					+ "{\"id\":363,\"name\":\"AJINGI\"},"
					+ "{\"id\":364,\"name\":\"ALBASU\"},"
					+ "{\"id\":365,\"name\":\"BAGWAI\"},"
					+ "{\"id\":366,\"name\":\"BEBEJI\"},"
					+ "{\"id\":367,\"name\":\"BICHI\"},"
					+ "{\"id\":368,\"name\":\"BUNKURE\"},"
					+ "{\"id\":369,\"name\":\"DALA\"},"
					+ "{\"id\":370,\"name\":\"DANBATTA\"},"
					+ "{\"id\":371,\"name\":\"DAWAKIN KUDU\"},"
					+ "{\"id\":372,\"name\":\"DAWAKIN TOFA\"},"
					+ "{\"id\":373,\"name\":\"DOGUWA\"},"
					+ "{\"id\":374,\"name\":\"FAGGE\"},"
					+ "{\"id\":375,\"name\":\"GABASAWA\"},"
					+ "{\"id\":376,\"name\":\"GARKO\"},"
					+ "{\"id\":377,\"name\":\"GARUN MALLAM\"},"
					+ "{\"id\":378,\"name\":\"GAYA\"},"
					+ "{\"id\":379,\"name\":\"GEZAWA\"},"
					+ "{\"id\":380,\"name\":\"GWALE\"},"
					+ "{\"id\":381,\"name\":\"GWARZO\"},"
					+ "{\"id\":382,\"name\":\"KABO\"},"
					+ "{\"id\":383,\"name\":\"KANO MUNICIPAL\"},"
					+ "{\"id\":384,\"name\":\"KARAYE\"},"
					+ "{\"id\":385,\"name\":\"KIBIYA\"},"
					+ "{\"id\":386,\"name\":\"KIRU\"},"
					+ "{\"id\":387,\"name\":\"KUMBOTSO\"},"
					+ "{\"id\":388,\"name\":\"KUNCHI\"},"
					+ "{\"id\":389,\"name\":\"KURA\"},"
					+ "{\"id\":390,\"name\":\"MADOBI\"},"
					+ "{\"id\":391,\"name\":\"MAKODA\"},"
					+ "{\"id\":392,\"name\":\"MINJIBIR\"},"
					+ "{\"id\":393,\"name\":\"NASARAWA\"},"
					+ "{\"id\":394,\"name\":\"RANO\"},"
					+ "{\"id\":395,\"name\":\"RIMIN GADO\"},"
					+ "{\"id\":396,\"name\":\"ROGO\"},"
					+ "{\"id\":397,\"name\":\"SHANONO\"},"
					+ "{\"id\":398,\"name\":\"SUMAILA\"},"
					+ "{\"id\":399,\"name\":\"TAKAI\"},"
					+ "{\"id\":400,\"name\":\"TARAUNI\"},"
					+ "{\"id\":401,\"name\":\"TOFA\"},"
					+ "{\"id\":402,\"name\":\"TSANYAWA\"},"
					+ "{\"id\":403,\"name\":\"TUDUN WADA\"},"
					+ "{\"id\":404,\"name\":\"UNGOGO\"},"
					+ "{\"id\":405,\"name\":\"WARAWA\"},"
					+ "{\"id\":406,\"name\":\"WUDIL\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":21,"
					+ "\"name\":\"Katsina\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":407,\"name\":\"BAKORI\"},"
					+ "{\"id\":408,\"name\":\"BATAGARAWA\"},"
					+ "{\"id\":409,\"name\":\"BATSARI\"},"
					+ "{\"id\":410,\"name\":\"BAURE\"},"
					+ "{\"id\":411,\"name\":\"BINDAWA\"},"
					+ "{\"id\":412,\"name\":\"CHARANCHI\"},"
					+ "{\"id\":413,\"name\":\"DAN-MUSA\"},"
					+ "{\"id\":414,\"name\":\"DANDUME\"},"
					+ "{\"id\":415,\"name\":\"DANJA\"},"
					+ "{\"id\":416,\"name\":\"DAURA\"},"
					+ "{\"id\":417,\"name\":\"DUTSI\"},"
					+ "{\"id\":418,\"name\":\"DUTSINMA\"},"
					+ "{\"id\":419,\"name\":\"FASKARI\"},"
					+ "{\"id\":420,\"name\":\"FUNTUA\"},"
					+ "{\"id\":421,\"name\":\"INGAWA\"},"
					+ "{\"id\":422,\"name\":\"JIBIA\"},"
					+ "{\"id\":423,\"name\":\"KAFUR\"},"
					+ "{\"id\":424,\"name\":\"KAITA\"},"
					+ "{\"id\":425,\"name\":\"KANKARA\"},"
					+ "{\"id\":426,\"name\":\"KANKIA\"},"
					+ "{\"id\":427,\"name\":\"KATSINA\"},"
					+ "{\"id\":428,\"name\":\"KURFI\"},"
					+ "{\"id\":429,\"name\":\"KUSADA\"},"
					+ "{\"id\":430,\"name\":\"MAI'ADUA\"},"
					+ "{\"id\":431,\"name\":\"MALUMFASHI\"},"
					+ "{\"id\":432,\"name\":\"MANI\"},"
					+ "{\"id\":433,\"name\":\"MASHI\"},"
					+ "{\"id\":434,\"name\":\"MATAZU\"},"
					+ "{\"id\":435,\"name\":\"MUSAWA\"},"
					+ "{\"id\":436,\"name\":\"RIMI\"},"
					+ "{\"id\":437,\"name\":\"SABUWA\"},"
					+ "{\"id\":438,\"name\":\"SAFANA\"},"
					+ "{\"id\":439,\"name\":\"SANDAMU\"},"
					+ "{\"id\":440,\"name\":\"ZANGO\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":22,"
					+ "\"name\":\"Kebbi\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":441,\"name\":\"ALIERU\"},"
					+ "{\"id\":442,\"name\":\"AREWA\"},"
					+ "{\"id\":443,\"name\":\"ARGUNGU\"},"
					+ "{\"id\":444,\"name\":\"AUGIE\"},"
					+ "{\"id\":445,\"name\":\"BAGUDO\"},"
					+ "{\"id\":446,\"name\":\"BIRNIN -KEBBI\"},"
					+ "{\"id\":447,\"name\":\"BUNZA\"},"
					+ "{\"id\":448,\"name\":\"DANDI KAMBA\"},"
					+ "{\"id\":449,\"name\":\"DANKO /WASAGU\"},"
					+ "{\"id\":450,\"name\":\"FAKAI\"},"
					+ "{\"id\":451,\"name\":\"GWANDU\"},"
					+ "{\"id\":452,\"name\":\"JEGA\"},"
					+ "{\"id\":453,\"name\":\"KALGO\"},"
					+ "{\"id\":454,\"name\":\"KOKO/BESSE\"},"
					+ "{\"id\":455,\"name\":\"MAIYAMA\"},"
					+ "{\"id\":456,\"name\":\"NGASKI\"},"
					+ "{\"id\":457,\"name\":\"SAKABA\"},"
					+ "{\"id\":458,\"name\":\"SHANGA\"},"
					+ "{\"id\":459,\"name\":\"SURU\"},"
					+ "{\"id\":460,\"name\":\"YAURI\"},"
					+ "{\"id\":461,\"name\":\"ZURU\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":23,"
					+ "\"name\":\"Kogi\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":462,\"name\":\"ADAVI\"},"
					+ "{\"id\":463,\"name\":\"AJAOKUTA\"},"
					+ "{\"id\":464,\"name\":\"ANKPA\"},"
					+ "{\"id\":465,\"name\":\"BASSA\"},"
					+ "{\"id\":466,\"name\":\"DEKINA\"},"
					+ "{\"id\":467,\"name\":\"IBAJI\"},"
					+ "{\"id\":468,\"name\":\"IDAH\"},"
					+ "{\"id\":469,\"name\":\"IGALAMELA-ODOLU\"},"
					+ "{\"id\":470,\"name\":\"IJUMU\"},"
					+ "{\"id\":471,\"name\":\"KABBA/BUNU\"},"
					+ "{\"id\":472,\"name\":\"LOKOJA\"},"
					+ "{\"id\":473,\"name\":\"KOGI\"},"
					+ "{\"id\":474,\"name\":\"MOPA-MURO\"},"
					+ "{\"id\":475,\"name\":\"OFU\"},"
					+ "{\"id\":476,\"name\":\"OGORI/MAGONGO\"},"
					+ "{\"id\":477,\"name\":\"OKEHI\"},"
					+ "{\"id\":478,\"name\":\"OKENE\"},"
					+ "{\"id\":479,\"name\":\"OLAMABORO\"},"
					+ "{\"id\":480,\"name\":\"OMALA\"},"
					+ "{\"id\":481,\"name\":\"YAGBA EAST\"},"
					+ "{\"id\":482,\"name\":\"YAGBA WEST\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":24,"
					+ "\"name\":\"Kwara\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":483,\"name\":\"ASA\"},"
					+ "{\"id\":484,\"name\":\"BARUTEN\"},"
					+ "{\"id\":485,\"name\":\"EDU\"},"
					+ "{\"id\":486,\"name\":\"EKITI\"},"
					+ "{\"id\":487,\"name\":\"IFELODUN\"},"
					+ "{\"id\":488,\"name\":\"ILORIN EAST\"},"
					+ "{\"id\":489,\"name\":\"ILORIN SOUTH\"},"
					+ "{\"id\":490,\"name\":\"ILORIN WEST\"},"
					+ "{\"id\":491,\"name\":\"IREPODUN\"},"
					+ "{\"id\":492,\"name\":\"KAI AMA\"},"
					+ "{\"id\":493,\"name\":\"MORO\"},"
					+ "{\"id\":494,\"name\":\"OFFA\"},"
					+ "{\"id\":495,\"name\":\"OKE-ERO\"},"
					+ "{\"id\":496,\"name\":\"ISIN\"},"
					+ "{\"id\":497,\"name\":\"OYUN\"},"
					+ "{\"id\":498,\"name\":\"PATEGI\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":25,"
					+ "\"name\":\"Lagos\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":499,\"name\":\"AGEGE\"},"
					+ "{\"id\":500,\"name\":\"AJEROMI/IFELODUN\"},"
					+ "{\"id\":501,\"name\":\"ALIMOSHO\"},"
					+ "{\"id\":502,\"name\":\"AMUWO-ODOFIN\"},"
					+ "{\"id\":503,\"name\":\"APAPA\"},"
					+ "{\"id\":504,\"name\":\"BADAGRY\"},"
					+ "{\"id\":505,\"name\":\"EPE\"},"
					+ "{\"id\":506,\"name\":\"ETI-OSA\"},"
					+ "{\"id\":507,\"name\":\"IBEJU-LEKKI\"},"
					+ "{\"id\":508,\"name\":\"IFAKO/IJAYE\"},"
					+ "{\"id\":509,\"name\":\"IKEJA\"},"
					+ "{\"id\":510,\"name\":\"IKORODU\"},"
					+ "{\"id\":511,\"name\":\"KOSOFE\"},"
					+ "{\"id\":512,\"name\":\"LAGOS ISLAND\"},"
					+ "{\"id\":513,\"name\":\"LAGOS MAINLAND\"},"
					+ "{\"id\":514,\"name\":\"MUSHIN\"},"
					+ "{\"id\":515,\"name\":\"OJO\"},"
					+ "{\"id\":516,\"name\":\"OSHODI/ISOLO\"},"
					+ "{\"id\":517,\"name\":\"SOMOLU\"},"
					+ "{\"id\":518,\"name\":\"SURULERE\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":26,"
					+ "\"name\":\"Nassarawa\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":519,\"name\":\"AKWANGA\"},"
					+ "{\"id\":520,\"name\":\"AWE\"},"
					+ "{\"id\":521,\"name\":\"DOMA\"},"
					+ "{\"id\":522,\"name\":\"KARU\"},"
					+ "{\"id\":523,\"name\":\"KEANA\"},"
					+ "{\"id\":524,\"name\":\"KEFFI\"},"
					+ "{\"id\":525,\"name\":\"KOKONA\"},"
					+ "{\"id\":526,\"name\":\"LAFIA\"},"
					+ "{\"id\":527,\"name\":\"NASARAWA\"},"
					+ "{\"id\":528,\"name\":\"NASARAWA EGGON\"},"
					+ "{\"id\":529,\"name\":\"OBI\"},"
					+ "{\"id\":530,\"name\":\"TOTO\"},"
					+ "{\"id\":531,\"name\":\"WAMBA\"}"
					+ "]"
					+ "},"
					+ "{\"id\":27,\"name\":\"Niger\", \"lga\":"
					+ "["
					+ "{\"id\":532,\"name\":\"AGAIE\"},"
					+ "{\"id\":533,\"name\":\"AGWARA\"},"
					+ "{\"id\":534,\"name\":\"BIDA\"},"
					+ "{\"id\":535,\"name\":\"BORGU\"},"
					+ "{\"id\":536,\"name\":\"BOSSO\"},"
					+ "{\"id\":537,\"name\":\"EDATI\"},"
					+ "{\"id\":538,\"name\":\"GBAKO\"},"
					+ "{\"id\":539,\"name\":\"GURARA\"},"
					+ "{\"id\":540,\"name\":\"KATCHA\"},"
					+ "{\"id\":541,\"name\":\"KONTAGORA\"},"
					+ "{\"id\":542,\"name\":\"LAPAI\"},"
					+ "{\"id\":543,\"name\":\"LAVUN\"},"
					+ "{\"id\":544,\"name\":\"MAGAMA\"},"
					+ "{\"id\":545,\"name\":\"MARIGA\"},"
					+ "{\"id\":546,\"name\":\"MASHEGU\"},"
					+ "{\"id\":547,\"name\":\"CHANCHAGA\"},"
					+ "{\"id\":548,\"name\":\"MOKWA\"},"
					+ "{\"id\":549,\"name\":\"MUYA\"},"
					+ "{\"id\":550,\"name\":\"PAIKORO\"},"
					+ "{\"id\":551,\"name\":\"RAFI\"},"
					+ "{\"id\":552,\"name\":\"RIJAU\"},"
					+ "{\"id\":553,\"name\":\"SHIRORO\"},"
					+ "{\"id\":554,\"name\":\"SULEJA\"},"
					+ "{\"id\":555,\"name\":\"TAFA\"},"
					+ "{\"id\":556,\"name\":\"WUSHISHI\"}"
					+ "]"
					+ "},"
					+ "{\"id\":28,\"name\":\"Ogun\", \"lga\":"
					+ "["
					+ "{\"id\":557,\"name\":\"ABEOKUTA NORTH\"},"
					+ "{\"id\":558,\"name\":\"ABEOKUTA SOUTH\"},"
					+ "{\"id\":559,\"name\":\"ADO-ODO/OTA\"},"
					+ "{\"id\":560,\"name\":\"EGBADO NORTH\"},"
					+ "{\"id\":561,\"name\":\"EGBADO SOUTH\"},"
					+ "{\"id\":562,\"name\":\"EWEKORO\"},"
					+ "{\"id\":563,\"name\":\"REMO NORTH\"},"
					+ "{\"id\":564,\"name\":\"IFO\"},"
					+ "{\"id\":565,\"name\":\"IJEBU EAST\"},"
					+ "{\"id\":566,\"name\":\"IJEBU NORTH\"},"
					+ "{\"id\":567,\"name\":\"IJEBU ODE\"},"
					+ "{\"id\":568,\"name\":\"IKENNE\"},"
					+ "{\"id\":569,\"name\":\"IJEBU NORTH-EAST\"},"
					+ "{\"id\":570,\"name\":\"IMEKO-AFON\"},"
					+ "{\"id\":571,\"name\":\"IPOKIA\"},"
					+ "{\"id\":572,\"name\":\"OBAFEMI/OWODE\"},"
					+ "{\"id\":573,\"name\":\"ODEDAH\"},"
					+ "{\"id\":574,\"name\":\"ODOGBOLU\"},"
					+ "{\"id\":575,\"name\":\"OGUN WATER SIDE\"},"
					+ "{\"id\":576,\"name\":\"SHAGAMU\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":29,"
					+ "\"name\":\"Ondo\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":577,\"name\":\"AKOKO NORTH EAST\"},"
					+ "{\"id\":578,\"name\":\"AKOKO NORTH WEST\"},"
					+ "{\"id\":579,\"name\":\"AKOKO SOUTH WEST\"},"
					+ "{\"id\":580,\"name\":\"AKOKO SOUTH EAST\"},"
					+ "{\"id\":581,\"name\":\"AKURE NORTH\"},"
					+ "{\"id\":582,\"name\":\"AKURE SOUTH\"},"
					+ "{\"id\":583,\"name\":\"IDANRE\"},"
					+ "{\"id\":584,\"name\":\"IFEDORE\"},"
					+ "{\"id\":585,\"name\":\"OKITIPUPA\"},"
					+ "{\"id\":586,\"name\":\"ILAJE\"},"
					+ "{\"id\":587,\"name\":\"ESE-EDO\"},"
					+ "{\"id\":588,\"name\":\"ILE-OLUJI/OKEIGBO\"},"
					+ "{\"id\":589,\"name\":\"IRELE\"},"
					+ "{\"id\":590,\"name\":\"ODIGBO\"},"
					+ "{\"id\":591,\"name\":\"ONDO EAST\"},"
					+ "{\"id\":592,\"name\":\"ONDO WEST\"},"
					+ "{\"id\":593,\"name\":\"OSE\"},"
					+ "{\"id\":594,\"name\":\"OWO\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":30,"
					+ "\"name\":\"Osun\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":595,\"name\":\"ATAKUMOSA EAST\"},"
					+ "{\"id\":596,\"name\":\"ATAKUMOSA WEST\"},"
					+ "{\"id\":597,\"name\":\"AIYEDADE\"},"
					+ "{\"id\":598,\"name\":\"AIYEDIRE\"},"
					+ "{\"id\":599,\"name\":\"BOLAWADURO\"},"
					+ "{\"id\":600,\"name\":\"BORIPE\"},"
					+ "{\"id\":601,\"name\":\"EDE NORTH\"},"
					+ "{\"id\":602,\"name\":\"EDE SOUTH\"},"
					+ "{\"id\":603,\"name\":\"EGBEDORE\"},"
					+ "{\"id\":604,\"name\":\"EJIGBO\"},"
					+ "{\"id\":605,\"name\":\"IFE CENTRAL\"},"
					+ "{\"id\":606,\"name\":\"IFE EAST\"},"
					+ "{\"id\":607,\"name\":\"IFE NORTH\"},"
					+ "{\"id\":608,\"name\":\"IFE SOUTH\"},"
					+ "{\"id\":609,\"name\":\"IFEDAYO\"},"
					+ "{\"id\":610,\"name\":\"IFELODUN\"},"
					+ "{\"id\":611,\"name\":\"ILA\"},"
					+ "{\"id\":612,\"name\":\"ILESHA EAST\"},"
					+ "{\"id\":613,\"name\":\"ILESHA WEST\"},"
					+ "{\"id\":614,\"name\":\"IREPODUN\"},"
					+ "{\"id\":615,\"name\":\"IREWOLE\"},"
					+ "{\"id\":616,\"name\":\"ISOKAN\"},"
					+ "{\"id\":617,\"name\":\"IWO\"},"
					+ "{\"id\":618,\"name\":\"OBOKUM\"},"
					+ "{\"id\":619,\"name\":\"ODO OTIN\"},"
					+ "{\"id\":620,\"name\":\"OLA-OLUWA\"},"
					+ "{\"id\":621,\"name\":\"OLORUNDA\"},"
					+ "{\"id\":622,\"name\":\"ORIADE\"},"
					+ "{\"id\":623,\"name\":\"OROLU\"},"
					+ "{\"id\":624,\"name\":\"OSOGBO\"}"
					+ "]"
					+ "},"
					+ "{"
					+ "\"id\":31,"
					+ "\"name\":\"Oyo\","
					+ "\"lga\":"
					+ "["
					+ "{\"id\":625,\"name\":\"AFIJIO\"},"
					+ "{\"id\":626,\"name\":\"AKINYELE\"},"
					+ "{\"id\":627,\"name\":\"ATIBA\"},"
					+ "{\"id\":628,\"name\":\"ATISBO\"},"
					+ "{\"id\":629,\"name\":\"EGBEDA\"},"
					+ "{\"id\":630,\"name\":\"IBADAN NORTH-EAST\"},"
					+ "{\"id\":631,\"name\":\"IBADAN NORTH-WEST\"},"
					+ "{\"id\":632,\"name\":\"IBADAN NORTH\"},"
					+ "{\"id\":633,\"name\":\"IBADAN SOUTH-EAST\"},"
					+ "{\"id\":634,\"name\":\"IBADAN SOUTH-WEST\"},"
					+ "{\"id\":635,\"name\":\"IBARAPA SOUTH\"},"
					+ "{\"id\":636,\"name\":\"IBARAPA NORTH\"},"
					+ "{\"id\":637,\"name\":\"IDDO\"},"
					+ "{\"id\":638,\"name\":\"SAKI WEST\"},"
					+ "{\"id\":639,\"name\":\"IFELOJU\"},"
					+ "{\"id\":640,\"name\":\"IREPO\"},"
					+ "{\"id\":641,\"name\":\"ISEYIN\"},"
					+ "{\"id\":642,\"name\":\"ITESIWAJU\"},"
					+ "{\"id\":643,\"name\":\"IWAJOWA\"},"
					+ "{\"id\":644,\"name\":\"IYAMAPO/OLORUNSOGO\"},"
					+ "{\"id\":645,\"name\":\"KAJOLA\"},"
					+ "{\"id\":646,\"name\":\"LAGELU\"},"
					+ "{\"id\":647,\"name\":\"OGBOMOSO NORTH\"},"
					+ "{\"id\":648,\"name\":\"OGBOMOSO SOUTH\"},"
					+ "{\"id\":649,\"name\":\"OGO-OLUWA\"},"
					+ "{\"id\":650,\"name\":\"OLUYOLE\"},"
					+ "{\"id\":651,\"name\":\"ONA ARA\"},"
					+ "{\"id\":652,\"name\":\"ORELOPE\"},"
					+ "{\"id\":653,\"name\":\"ORI IRE\"},"
					+ "{\"id\":654,\"name\":\"OYO EAST\"},"
					+ "{\"id\":655,\"name\":\"OYO WEST\"},"
					+ "{\"id\":656,\"name\":\"SAKI EAST\"},"
					+ "{\"id\":657,\"name\":\"SURULERE\"}"
					+ "]"
					+ "},"
					+ "{\"id\":32,\"name\":\"Plateau\", \"lga\":"
					+ "["
					+ "{\"id\":658,\"name\":\"BARKIN LADI\"},"
					+ "{\"id\":659,\"name\":\"BASSA\"},"
					+ "{\"id\":660,\"name\":\"BOKKOS\"},"
					+ "{\"id\":661,\"name\":\"JOS EAST\"},"
					+ "{\"id\":662,\"name\":\"JOS NORTH\"},"
					+ "{\"id\":663,\"name\":\"JOS SOUTH\"},"
					+ "{\"id\":664,\"name\":\"KANAM\"},"
					+ "{\"id\":665,\"name\":\"KANKE\"},"
					+ "{\"id\":666,\"name\":\"LANGTANG NORTH\"},"
					+ "{\"id\":667,\"name\":\"LANGTANG SOUTH\"},"
					+ "{\"id\":668,\"name\":\"MANGU\"},"
					+ "{\"id\":669,\"name\":\"MIKANG\"},"
					+ "{\"id\":670,\"name\":\"PANKSHIN\"},"
					+ "{\"id\":671,\"name\":\"QUA'AN-PAN\"},"
					+ "{\"id\":672,\"name\":\"RIYOM\"},"
					+ "{\"id\":673,\"name\":\"SHENDAM\"},"
					+ "{\"id\":674,\"name\":\"WASE\"}"
					+ "]"
					+ "},"
					+ "{\"id\":33,\"name\":\"Rivers\", \"lga\":"
					+ "["
					+ "{\"id\":675,\"name\":\"AHOADA EAST\"},"
					+ "{\"id\":676,\"name\":\"AHOADA WEST\"},"
					+ "{\"id\":677,\"name\":\"AKUKU-TORU\"},"
					+ "{\"id\":678,\"name\":\"ANDONI\"},"
					+ "{\"id\":679,\"name\":\"ASARI-TORU\"},"
					+ "{\"id\":680,\"name\":\"BONNY\"},"
					+ "{\"id\":681,\"name\":\"DEGEMA\"},"
					+ "{\"id\":682,\"name\":\"ELEME\"},"
					+ "{\"id\":683,\"name\":\"EMUOHA\"},"
					+ "{\"id\":684,\"name\":\"ETCHE\"},"
					+ "{\"id\":685,\"name\":\"GOKANA\"},"
					+ "{\"id\":686,\"name\":\"IKWERRE\"},"
					+ "{\"id\":687,\"name\":\"KHANA\"},"
					+ "{\"id\":688,\"name\":\"OBIA/AKPOR\"},"
					+ "{\"id\":689,\"name\":\"ABUA/ODUAL\"},"
					+ "{\"id\":690,\"name\":\"OGBA/EGBEMA/\"},"
					+ "{\"id\":691,\"name\":\"OGU/BOLO\"},"
					+ "{\"id\":692,\"name\":\"OKRIKA\"},"
					+ "{\"id\":693,\"name\":\"OMUMMA\"},"
					+ "{\"id\":694,\"name\":\"OPOBO/NKORO\"},"
					+ "{\"id\":695,\"name\":\"OYIGBO\"},"
					+ "{\"id\":696,\"name\":\"PORT HARCOURT\"},"
					+ "{\"id\":697,\"name\":\"TAI\"}"
					+ "]"
					+ "},"
					+ "{\"id\":34,\"name\":\"Sokoto\", \"lga\":"
					+ "["
					+ "{\"id\":698,\"name\":\"BINJI\"},"
					+ "{\"id\":699,\"name\":\"BODINGA\"},"
					+ "{\"id\":700,\"name\":\"DANGE SHUNI\"},"
					+ "{\"id\":701,\"name\":\"GADA\"},"
					+ "{\"id\":702,\"name\":\"GORONYO\"},"
					+ "{\"id\":703,\"name\":\"GUDU\"},"
					+ "{\"id\":704,\"name\":\"GWADABAWA\"},"
					+ "{\"id\":705,\"name\":\"ILLELA\"},"
					+ "{\"id\":706,\"name\":\"ISA\"},"
					+ "{\"id\":707,\"name\":\"KEBBE\"},"
					+ "{\"id\":708,\"name\":\"KWARE\"},"
					+ "{\"id\":709,\"name\":\"RABAH\"},"
					+ "{\"id\":710,\"name\":\"SABON BIRNI\"},"
					+ "{\"id\":711,\"name\":\"SHAGARI\"},"
					+ "{\"id\":712,\"name\":\"SILAME\"},"
					+ "{\"id\":713,\"name\":\"SOKOTO NORTH\"},"
					+ "{\"id\":714,\"name\":\"SOKOTO SOUTH\"},"
					+ "{\"id\":715,\"name\":\"TAMBUWAL\"},"
					+ "{\"id\":716,\"name\":\"TANGAZA\"},"
					+ "{\"id\":717,\"name\":\"TURETA\"},"
					+ "{\"id\":718,\"name\":\"WAMAKKO\"},"
					+ "{\"id\":719,\"name\":\"WURNO\"},"
					+ "{\"id\":720,\"name\":\"YABO\"}"
					+ "]"
					+ "},"
					+ "{\"id\":35,\"name\":\"Taraba\", \"lga\":"
					+ "["
					+ "{\"id\":721,\"name\":\"ARDO KOLA\"},"
					+ "{\"id\":722,\"name\":\"BALI\"},"
					+ "{\"id\":723,\"name\":\"DONGA\"},"
					+ "{\"id\":724,\"name\":\"GASHAKA\"},"
					+ "{\"id\":725,\"name\":\"GASSOL\"},"
					+ "{\"id\":726,\"name\":\"IBI\"},"
					+ "{\"id\":727,\"name\":\"JALINGO\"},"
					+ "{\"id\":728,\"name\":\"KARIM LAMIDU\"},"
					+ "{\"id\":729,\"name\":\"KURMI\"},"
					+ "{\"id\":730,\"name\":\"LAU\"},"
					+ "{\"id\":731,\"name\":\"SARDAUNA\"},"
					+ "{\"id\":732,\"name\":\"TAKUM\"},"
					+ "{\"id\":733,\"name\":\"USSA\"},"
					+ "{\"id\":734,\"name\":\"WUKARI\"},"
					+ "{\"id\":735,\"name\":\"YORRO\"},"
					+ "{\"id\":736,\"name\":\"ZING\"}"
					+ "]"
					+ "},"
					+ "{\"id\":36, \"name\":\"Yobe\", \"lga\":"
					+ "["
					+ "{\"id\":737,\"name\":\"BADE\"},"
					+ "{\"id\":738,\"name\":\"BURSARI\"},"
					+ "{\"id\":739,\"name\":\"DAMATURU\"},"
					+ "{\"id\":740,\"name\":\"FIKA\"},"
					+ "{\"id\":741,\"name\":\"FUNE\"},"
					+ "{\"id\":742,\"name\":\"GEIDAM\"},"
					+ "{\"id\":743,\"name\":\"GUJBA\"},"
					+ "{\"id\":744,\"name\":\"GULAMI\"},"
					+ "{\"id\":745,\"name\":\"JAKUSKO\"},"
					+ "{\"id\":746,\"name\":\"KARASUWA\"},"
					+ "{\"id\":747,\"name\":\"MACHINA\"},"
					+ "{\"id\":748,\"name\":\"NANGERE\"},"
					+ "{\"id\":749,\"name\":\"NGURU\"},"
					+ "{\"id\":750,\"name\":\"POTISKUM\"},"
					+ "{\"id\":751,\"name\":\"TARMUA\"},"
					+ "{\"id\":752,\"name\":\"YUNUSARI\"},"
					+ "{\"id\":753,\"name\":\"YUSUFARI\"}"
					+ "]"
					+ "}"
					+ ","
					+ "{\"id\":37, \"name\":\"Zamfara\", \"lga\":"
					+ "["
					+ "{\"id\":754,\"name\":\"ANKA\"},"
					+ "{\"id\":755,\"name\":\"BAKURA\"},"
					+ "{\"id\":756,\"name\":\"BUKKUYUM\"},"
					+ "{\"id\":757,\"name\":\"BUNGUDU\"},"
					+ "{\"id\":758,\"name\":\"GUMMI\"},"
					+ "{\"id\":759,\"name\":\"GUSAU\"},"
					+ "{\"id\":760,\"name\":\"KAURA NAMODA\"},"
					+ "{\"id\":761,\"name\":\"BIRNIN MAGAJI\"},"
					+ "{\"id\":762,\"name\":\"MARADUN\"},"
					+ "{\"id\":763,\"name\":\"MARU\"},"
					+ "{\"id\":764,\"name\":\"SHINKAFI\"},"
					+ "{\"id\":765,\"name\":\"TALATA MAFARA\"},"
					+ "{\"id\":766,\"name\":\"TSAFE\"},"
					+ "{\"id\":767,\"name\":\"ZURMI\"}"
					+ "]"
					+ "}"
					+ "]");
		}
		catch (Exception e)
		{
			// The literal is fixed, so this catch runs only if the text fails to parse, and the
			// method then returns null.
			e.printStackTrace();
		}
		finally
		{
		}
		// Each call reparses the whole literal into a new array, so callers that need it often can
		// keep the returned array and change it without affecting later calls.
		return jArray;
	}
}
