/*
 * Checks the installed app version against the versions a web service publishes, then either
 * offers an update or removes an earlier download. getPhoneVersion fetches the server's XML and
 * passes it to phoneVersionDataDomParser, which builds a PhoneVersions list. checkVersion picks
 * the highest version above the installed one from that list and passes it to actionToUpdate.
 * These two methods share state through the static AppConfig.LocalVersion and
 * AppConfig.ServerVersion fields, so a direct call to actionToUpdate compares whatever values
 * those fields last held. phoneVersionDataParser is a separate pull-parser path that reads one
 * flat PhoneVersion.
 */
package org.obnotra.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.obnotra.AppConfig;
import org.obnotra.common.GlobalVariable;
import org.obnotra.film.FilmOrderActivity;
import org.obnotra.object.PhoneVersion;
import org.obnotra.object.PhoneVersions;
import org.obnotra.service.UpdateService;
import org.obnotra.util.CommonMethod;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateGlobal {
	
	private static final Logger LOGGER = LoggerFactory.getLogger("UpdateGlobal");
	
	/**
	 * Finds the newest published version greater than the installed versionCode and hands it, or
	 * null, to actionToUpdate. A missing package name is only printed and no dialog or toast
	 * appears.
	 */
	public static void checkVersion(final Activity activity, PhoneVersions versionObject) {
		try {
			AppConfig.LocalVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			// ServerVersion starts at the local code, so only strictly newer entries can replace
			// it and tempPhoneVersion stays null when none is newer.
			AppConfig.ServerVersion = AppConfig.LocalVersion;
			PhoneVersion tempPhoneVersion = null;
			// Keeps the first entry holding the maximum. For example, with local 5 and versions
			// "4", "7", "7", ServerVersion ends at 7 and tempPhoneVersion is the first "7" entry.
			// An empty list leaves it null.
			for (int i = 0; i < versionObject.getPhoneVersions().size(); i++) {
				int versionTemp = CommonMethod.stringChangeNum(versionObject.getPhoneVersions().get(i).getVersion()).intValue();
				if (versionTemp > AppConfig.ServerVersion) {
					AppConfig.ServerVersion = versionTemp;
					tempPhoneVersion = versionObject.getPhoneVersions().get(i);
				}
			}
			actionToUpdate(activity, tempPhoneVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows an update dialog when a newer version was found. Otherwise it tells the user the app
	 * is current and deletes any APK left from a previous download.
	 */
	public static void actionToUpdate(final Activity activity, final PhoneVersion versionObject) {
		// Both checks are needed: a null entry means nothing newer was found, and the comparison
		// uses the static fields set by checkVersion.
		if(null != versionObject && AppConfig.LocalVersion < AppConfig.ServerVersion) { // 有新的更新
			// The update flag is set as soon as a newer version is known, before the user picks
			// either button.
			GlobalVariable.sharedGlobal(activity).setUpdateFlag(true);
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle("发现新版本")
				 .setMessage("更新说明：\n" + versionObject.getUpdateContent())
				 .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String downUrl = versionObject.getUpdateUrl();
						// An empty or missing URL only shows a toast and the service is not
						// started.
						if (downUrl == null || "".equals(downUrl)) {
							CommonMethod.showToast(activity, "地址有误！", "long");
						} else {
							// The intent carries no extras. The URL goes into the static
							// UpdateService.downloadUrl field just before the service is started.
							UpdateService.downloadUrl = downUrl;
							Intent updateIntent = new Intent(activity.getApplicationContext(), UpdateService.class);
							activity.startService(updateIntent);
						}
					}
				 })
				 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			alert.create().show();
		} else {
			// When checking from FilmOrderActivity, the "already latest" toast is suppressed, but
			// the stale APK is still removed.
			if (!(activity instanceof FilmOrderActivity)) {
				CommonMethod.showToast(activity, "当前已经是最新版本，不需要更新！", "long");
			}
			//将已下载的文件删除
			File deleteDir = new File(Environment.getExternalStorageDirectory(), AppConfig.AppDownloadFolder);
			// The path is external storage, then AppConfig.AppDownloadFolder, then
			// AppConfig.AppName followed by ".apk". The result of delete() is not checked.
			File deleteFile = new File(deleteDir.getPath(), AppConfig.AppName + ".apk");
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
		}
	}
	
	/**
	 * 获取手机版本信息
	 */
	public static PhoneVersions getPhoneVersion() throws ParserConfigurationException, SAXException, IOException {
		PhoneVersions phoneVersion = null;
		// Queries by the app's feature code and phone system. Parser and I/O exceptions propagate
		// to the caller.
		Object resultObject = WebService.qryPhoneVersion(AppConfig.AppFeatureCode, AppConfig.AppPhoneSystem);
		LOGGER.debug("Response from [qryPhoneVersion] : {}", resultObject);
		
		phoneVersion = phoneVersionDataDomParser(resultObject);
		
		return phoneVersion;
	} 
	
	/**
	 * Expects a root element whose result and message attributes describe the call status and
	 * whose children each hold featureCode, phoneSystem, version, updateContent and updateUrl
	 * elements. The names of the root's children are not checked.
	 */
	public static PhoneVersions phoneVersionDataDomParser(Object resultObject) throws ParserConfigurationException, SAXException, IOException {
		PhoneVersions phoneVersions = new PhoneVersions();
		
		//得到DOM解析器的工厂实例
		DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
		//不展开实体引用
		dbf.setExpandEntityReferences(false);
		//从DOM工厂中获得DOM解析器
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The whole response is parsed from resultObject.toString(), so a null argument throws
		// before any parsing.
		Document dom = db.parse(new InputSource(new StringReader(resultObject.toString())));
		//解析xml文件
		String result = null;
		String message = null;
		Element root = dom.getDocumentElement(); //获得root对象
		// Under DOM rules, getAttribute returns an empty string rather than null when an attribute
		// is absent.
		result = root.getAttribute("result");
		message = root.getAttribute("message");
		phoneVersions.setResult(result);
		phoneVersions.setMessage(message);
		NodeList phoneVersionList = root.getChildNodes(); //获取所有子节点
		List<PhoneVersion> phoneVersionsObject = new ArrayList<PhoneVersion>(); // 将phoneVersion对象添加到phoneVersions对象中
		// Every child node of the root adds one PhoneVersion, including whitespace text nodes. A
		// text node has no children, so its entry keeps every field null.
		for (int i = 0; i < phoneVersionList.getLength(); i++) {
			PhoneVersion phoneVersionObject = new PhoneVersion();
			NodeList versionList = phoneVersionList.item(i).getChildNodes();
			for (int j = 0; j < versionList.getLength(); j++) {
				// Text and comment nodes between the field elements are skipped so that only
				// elements are cast.
				if (!(versionList.item(j) instanceof Element)) {
					continue;
				}
				Element versionNode = (Element)versionList.item(j);
				if (versionNode.getNodeName().equals("featureCode")) { //取出featureCode的值
					// Each matched element needs a child node. With an empty element,
					// getFirstChild() returns null and the call throws NullPointerException.
					phoneVersionObject.setFeatureCode(versionNode.getFirstChild().getNodeValue());
				}
				if (versionNode.getNodeName().equals("phoneSystem")) { //取出phoneSystem的值
					phoneVersionObject.setPhoneSystem(versionNode.getFirstChild().getNodeValue());
				}
				if (versionNode.getNodeName().equals("version")) { //取出version的值
					phoneVersionObject.setVersion(versionNode.getFirstChild().getNodeValue());
				}
				if (versionNode.getNodeName().equals("updateContent")) { //取出updateContent的值
					phoneVersionObject.setUpdateContent(versionNode.getFirstChild().getNodeValue());
				}
				if (versionNode.getNodeName().equals("updateUrl")) { //取出updateUrl的值
					phoneVersionObject.setUpdateUrl(versionNode.getFirstChild().getNodeValue());
				}
			}
			phoneVersionsObject.add(phoneVersionObject);
		}
		phoneVersions.setPhoneVersions(phoneVersionsObject);

		return phoneVersions;
	}
	
	/**
	 * 解析xml数据data (phoneVersion)
	 */
	public static PhoneVersion phoneVersionDataParser(final Object zData) throws XmlPullParserException, IOException {
		// Reads one PhoneVersion from flat XML. If several blocks appear, each later tag
		// overwrites the earlier value, so the last occurrence of each field wins.
		PhoneVersion result = null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(zData.toString());
		try {
			parser.setInput(read);
			// The first event is START_DOCUMENT, so result is created before any START_TAG can use
			// it.
			int type = parser.getEventType();

			for (; type != XmlPullParser.END_DOCUMENT; type = parser.next()) {

				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					result = new PhoneVersion();
					break;

				case XmlPullParser.START_TAG:
					// Under the pull-parser contract, getAttributeValue returns null when the
					// "data" element lacks the attribute.
					if ("data".equals(parser.getName())) {
						result.setResult(parser.getAttributeValue(null, "result"));
						result.setMessage(parser.getAttributeValue(null, "message"));
					}
					if ("featureCode".equals(parser.getName())) { 
						// nextText() reads the element's text and leaves the parser on its
						// END_TAG, so the loop's next() continues after that element.
						result.setFeatureCode(parser.nextText());
					}
					if ("phoneSystem".equals(parser.getName())) { 
						result.setPhoneSystem(parser.nextText());
					}
					if ("version".equals(parser.getName())) { 
						result.setVersion(parser.nextText());
					}
					if ("updateContent".equals(parser.getName())) { 
						result.setUpdateContent(parser.nextText());
					}
					if ("updateUrl".equals(parser.getName())) { 
						result.setUpdateUrl(parser.nextText());
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
				}
			}
		} finally {
			if (read != null) {
				read.close();
			}
		}
		// The result is non-null whenever parsing reaches START_DOCUMENT. Malformed XML throws
		// XmlPullParserException instead.
		return result;
	}
	

}
