/*
 * Downloads and installs a game package on a background thread. run() fetches a JSON config with
 * getGameJson and reads the package URL, the update URL and optional flags. When closeSelf is 1 it
 * hands off to the activity's own loading mode; otherwise it fetches the zip with getGameZip,
 * unless the file is already on disk and the update is not forced. unzip and unzipEntry extract
 * the zip under files/egret/local/game and share the isUnZipFail flag. Only after a clean
 * extraction does run store the update URL and start the game engine on the UI thread; failures
 * along the way show a tip through the activity and end run.
 */
package com.brivinix.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HotUpdate implements Runnable {

    /**
     * When true, the package is downloaded again even if a file with the same name is already
     * saved.
     */
    private boolean m_bIsForce = false;     //是否是强制更新
    private String jsonUrl = "";
    private String saveRootPath = "";
    private String gameRootPath = "";
    private String saveFilePath = "";
    private String gameZipName = "";

    private boolean isUnZipFail = false;

    public HotUpdate(String url ,boolean isForce) {
        ResUtils.debug("HotUpdate:"+url);
        jsonUrl = url;
        m_bIsForce = isForce;
        // Both the saved zip and the extracted game live under the app's internal files directory.
        saveRootPath = dfh3Activity.getContext().getApplicationContext().getFilesDir().getAbsolutePath();
        gameRootPath = saveRootPath + "/egret/local/game";
    }

    @Override
    public void run() {
        // getGameJson returns an empty string after a failed request, having shown its own tip,
        // and also for an empty body; either way run stops here.
        String jsonInfo = getGameJson();
        if (jsonInfo.equals("")) {
            return;
        }

        String loaderUrl;
        String updateUrl;
        try {
            // Drops anything before the first brace; with no brace, indexOf gives -1, substring
            // throws, and the catch below reports a config failure.
            int index = jsonInfo.indexOf("{");
            jsonInfo = jsonInfo.substring(index);

            ResUtils.debug("index:"+index);
            ResUtils.debug("jsonInfo:"+jsonInfo);

            JSONObject json = new JSONObject(jsonInfo);
            // code_url and update_url are required: getString throws when either is missing, which
            // lands in the catch. The other keys fall back to defaults.
            loaderUrl = json.getString("code_url");
            updateUrl = json.getString("update_url");
            int isCloseSelf = 0;
            if (json.has("closeSelf")) {
                isCloseSelf = json.getInt("closeSelf");
            }

            // mode defaults to 1 and is only used when closeSelf is 1.
            int loadType = 1;
            if (json.has("mode")) {
                loadType = json.getInt("mode");
            }

            if(json.has("CheckSecond")){
                int second = json.getInt("CheckSecond");
                // Writes the activity's CheckSecond field directly from this background thread.
                dfh3Activity.getContext().CheckSecond = second;
            }

            ResUtils.debug("=====_loaderUrl:"+loaderUrl);
            ResUtils.debug("=====_updateUrl:"+updateUrl);
            ResUtils.debug("=====isCloseSelf:"+isCloseSelf);


            // A closeSelf of 1 skips download and extraction and lets the activity load by the
            // given mode.
            if (isCloseSelf == 1) {
                useSystemUpdate(loadType);
                return;
            }

        } catch (Exception e) {
            dfh3Activity.getContext().showNetworkTip("解析配置失败！",false);
            return;
        }

        // Keeps the leading slash, e.g. ".../res/a.zip" gives "/a.zip", so joining it to
        // saveRootPath needs no separator.
        gameZipName = loaderUrl.substring(loaderUrl.lastIndexOf("/"));
        ResUtils.debug("gameZipName:"+gameZipName);
        saveFilePath = saveRootPath + gameZipName;
        boolean isFile = new File(saveFilePath).exists();
        // A saved package with the same name is reused as is; since the name comes from the URL, a
        // new package needs a new file name unless the update is forced.
        if (isFile && !m_bIsForce) {
            ResUtils.debug("zip已存在");
        } else {
            if (!getGameZip(loaderUrl)) {
                ResUtils.debug("我擦，游戏包下载失败");
                return;
            }
        }

        ResUtils.debug("saveFilePath:"+saveFilePath);
        ResUtils.debug("gameRootPath:"+gameRootPath);

        // unzip reports failure only through isUnZipFail, so the flag must be checked right after
        // it.
        unzip(saveFilePath);
        if(isUnZipFail){
            return;
        }
        // run executes on a background thread, so the engine start is posted to the UI thread
        // after the URLs are stored on the activity.
        dfh3Activity.getContext().loaderUrl = "";
        dfh3Activity.getContext().updateUrl = updateUrl;
        dfh3Activity.getContext().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                dfh3Activity.getContext().laterInitGameEngine();
            }});

    }

    /**
     * Performs one blocking GET; only status 200 returns the body decoded as UTF-8, and any other
     * status or exception shows a tip and returns "".
     */
    public String getGameJson(){
        String result = "";
        try{
            //1.创建HttpGet对象
            HttpGet httpGet = new HttpGet(jsonUrl);
            //2.使用HttpClient执行Get请求
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            //3.判断状态码
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                ResUtils.debug("请求服务器端成功");
                //请求成功,获取返回的数据
                //4.将字节数据转为字符串
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                return result;
            }
            else{
                dfh3Activity.getContext().showNetworkTip("连接服务器失败！",false);
                return result;
            }
        } catch (Exception e){
            e.printStackTrace();
            dfh3Activity.getContext().showNetworkTip("网络连接失败，请检查网络设置！",false);
            return result;
        }

    }

    /**
     * Streams the body in 8 KB blocks and reports bytes so far against Content-Length after each
     * block. It returns true only when the whole stream was written and moved into place.
     */
    public boolean getGameZip(String url) {
        ResUtils.debug("请求zip包");
        HttpURLConnection conn = null;
        InputStream inStream = null;
        FileOutputStream out = null;
        boolean isSuccess = false;
        try {
            conn = (HttpURLConnection)new URL(url).openConnection();

            // 30 seconds each for connecting and for any single read, so a stalled transfer fails
            // instead of hanging.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

            // getContentLength gives -1 when the server sends no length, and that value goes to
            // setLoadProgress unchanged.
            int ContentLength = conn.getContentLength();
            inStream = conn.getInputStream( );
            byte[] buffer = new byte[8192];

            int count = 0;
            int length = 0;

            // The package is written beside its own name and renamed when complete, so a download
            // cut off midway leaves no partial package that a later run would take as downloaded.
            File file = new File(saveFilePath + ".tmp");

            out = new FileOutputStream(file);

            while ( (length = inStream.read(buffer)) > 0)
            {
                count += length;
                out.write(buffer, 0, length);

                dfh3Activity.getContext().setLoadProgress(count,ContentLength);

            }

            out.close();
            file.renameTo(new File(saveFilePath));

            isSuccess = true;
        } catch (Exception e) {
            dfh3Activity.getContext().showNetworkTip("下载游戏包失败，点确定重新加载游戏！",false);
        } finally {
            try {
                // These closes cover paths that threw before the explicit close; closing a stream
                // a second time has no effect.
                if (out != null) out.close();
                if (inStream != null) inStream.close();
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        return isSuccess;
    }

    /**
     * Extracts entries in enumeration order and stops at the first entry that fails. A failure to
     * open or read the archive also sets isUnZipFail and shows the tip.
     */
    public void unzip(String zipFile) {

        try{
            ZipFile zip = new ZipFile(zipFile);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                entry.getSize();
            }

            for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                unzipEntry(zip, entry);
                if(isUnZipFail){
                    break;
                }
            }
            zip.close();
        }catch (Exception e){
            isUnZipFail = true;
            dfh3Activity.getContext().showNetworkTip("游戏包解压失败，点确定重新加载游戏",true);
        }

    }

    /**
     * Writes one entry below gameRootPath and returns its byte count; the caller reads only
     * isUnZipFail.
     */
    private int unzipEntry(ZipFile zipfile, ZipEntry entry) {
        int iTotalSize = 0;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            // Backslashes in entry names become slashes first, so "img\bg.png" lands at
            // game/img/bg.png.
            File outFile = new File(gameRootPath, androidPath(entry.getName()));
            String rootCanonical = new File(gameRootPath).getCanonicalPath();
            String outCanonical = outFile.getCanonicalPath();
            // Canonical paths resolve ".." and links. An entry resolving outside the game root
            // fails here and counts as an extraction failure; the appended separator also rejects
            // a sibling folder such as "game2".
            if (!outCanonical.equals(rootCanonical)
                    && !outCanonical.startsWith(rootCanonical + File.separator)) {
                throw new Exception("");
            }

            // Directory entries only create the folder; file entries create their parent first,
            // since a zip need not list folders before their files.
            if (entry.isDirectory()) {
                makeRoot(outFile);
            } else {
                makeRoot(outFile.getParentFile());
                in = zipfile.getInputStream(entry);
                out = new FileOutputStream(outFile);

                byte[] buffer = new byte[4096];
                int size = 0;
                while ((size = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, size);
                    iTotalSize += size;
                }
                in.close();
                out.close();
            }

        } catch (Exception e) {
            isUnZipFail = true;
            dfh3Activity.getContext().showNetworkTip("游戏包解压失败，点确定重新加载游戏！",true);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }

        return iTotalSize;
    }

    private String androidPath(String p)
    {
        return p.replace('\\', '/');
    }

    /**
     * Passes when the directory exists or is created with its missing parents, and throws
     * otherwise so the caller marks the extraction as failed.
     */
    private void makeRoot(File filename) throws Exception {
        if (!filename.exists() && !filename.mkdirs())
            throw new Exception("");
    }

    /**
     * Called from the worker thread, so setLoaderUrl is posted to the UI thread with the mode from
     * the config.
     */
    private void useSystemUpdate(final int loadType){
        ResUtils.debug("useSystemUpdate:"+loadType);
        dfh3Activity.getContext().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                dfh3Activity.getContext().setLoaderUrl(loadType);
            }});
    }
}
