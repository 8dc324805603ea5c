/*
 * Wraps Tencent Weibo API calls for one authorized OAuthV2. Each method creates a fresh API client
 * for version "2.a" and makes one request for JSON. Any exception is printed and swallowed, the
 * client's connection is shut down, and the raw response is returned, which is null when the
 * request threw. The one-argument image overload first copies a bundled default image to external
 * storage and then uploads that file.
 */
package org.obnotra.weibo.tencent;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TencentWeiboManager {

    /**
     * Set once by the constructor and shared by every request, so it must already hold a usable
     * access token.
     */
    private OAuthV2 txOAuthV2 = null;

    public TencentWeiboManager(OAuthV2 argOAuthV2) {
        this.txOAuthV2 = argOAuthV2;
    }

    public String getTencentUserInfo() {
        String response = null;
        UserAPI userAPI = new UserAPI("2.a");
        try {
            // Returns the user profile as JSON, or null when info throws.
            response = userAPI.info(txOAuthV2, "json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        userAPI.shutdownConnection();
        return response;
    }

    /**
     * 腾讯微博发文本内容
     */
    public String sendTencentMessage(String message) {
        String response = null;
        TAPI tAPI = new TAPI("2.a");
        try {
            response = tAPI.add(txOAuthV2, "json", message, "127.0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the connection is released on failure too.
        tAPI.shutdownConnection();
        return response;
    }
    
    /**
     * 发送图片和文本
     */
    public String sendTencentMessageAndImage(String message,String file){
        String response = null;
        TAPI tAPI = new TAPI("2.a");
        try {
                // file is a local path that is uploaded together with the text.
                response = tAPI.addPic(txOAuthV2,"json",message,"127.0.0.1",file);
        } catch (Exception e) {
                e.printStackTrace();
        }
        tAPI.shutdownConnection();
        return response;
    }
    
    /**
     * 发送默认图片和文本
     */
    public String sendTencentMessageAndImage(String message){
        String response=null;
        TAPI tAPI=new TAPI("2.a");
       
        try {
            // 将默认图片从drawable中转存到SD卡指定路径
            File fileDir = new File("/sdcard/qweibosdk2");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            File file = new File("/sdcard/qweibosdk2/logo_QWeibo.jpg");
            // The default image is copied only while the file is missing; later calls upload the
            // file that already exists.
            if (!file.exists()) {
                file.createNewFile();
                // If the resource is absent, is is null and read throws a NullPointerException,
                // which the catch below handles like an I/O error.
                try (InputStream is = TencentWeiboPlayActivity.class.getResourceAsStream("/res/drawable-hdpi/logo_qweibo.jpg");
                        FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buf = new byte[1024];
                    int ins = -1;
                    while ((ins = is.read(buf)) != -1) {
                        fos.write(buf, 0, ins);
                    }
                } catch (IOException | RuntimeException e) {
                    // No partial copy is kept, so the next call copies again.
                    file.delete();
                    // Rethrown to the outer catch, so the call returns null without posting.
                    throw e;
                }
               
            }
         // 发图
            String file_dir = "/sdcard/qweibosdk2/logo_QWeibo.jpg";
            // The upload uses the same path the copy just wrote.
            response = tAPI.addPic(txOAuthV2, "json", message, "127.0.0.1", file_dir);
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        tAPI.shutdownConnection();
        return response;
    }
}
