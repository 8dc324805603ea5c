/*
 * Describes one client release for a phone system: its feature code, version, update notes and
 * update URL, together with the server's result and message. PhoneVersions holds a list of these.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 客户端版本.
 */
public class PhoneVersion implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	private String featureCode;
	private String phoneSystem;
	/**
	 * Held as a string, so comparing two versions needs parsing; plain string comparison puts "10"
	 * before "9".
	 */
	private String version;
	private String updateContent;
	private String updateUrl;
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setFeatureCode(String featureCode) {
		this.featureCode = featureCode;
	}
	
	public void setPhoneSystem(String phoneSystem) {
		this.phoneSystem = phoneSystem;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getUpdateContent() {
		return updateContent;
	}
	
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	
	public String getUpdateUrl() {
		return updateUrl;
	}
	
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	
}
