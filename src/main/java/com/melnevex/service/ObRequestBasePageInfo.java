/*
 * Fetches the page list of one magazine or book issue, downloads page files not yet on disk,
 * reports pages and progress through the inherited post methods, and saves the list as JSON.
 * startCore takes the list from the snapshot, or from session.requestBookPage when the snapshot is
 * empty. getFileRequestById picks the pages without a usable file, and requestFileInfo either
 * reuses a page_N.ob file already in the issue folder or queues a FileRequester. The requesters
 * run in a QFileRequestManager built on the handler, and its completion writes the JSON cache and
 * posts the final result. setDetailPage must be called before start.
 */
package com.melnevex.service;

import android.os.Handler;
import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.FileInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObRequestBasePageInfo extends ObDomainRequestContext<List<PageInfo>> {

    private ObClientServiceSession _session;
    private List<PageInfo> _listPageInfo;
    private int _width;
    private int _height;
    private String _headCode;
    private String _magazineIssueCode;
    private String _pageType;
    private String _fileType;
    private ObRequestContext<List<PageInfo>> _requestBookPage;
    private ObDomainSnapshot<List<PageInfo>> _snapshot;
    /**
     * The total page count, which serves as the denominator in calcurateWorkProgress.
     */
    private int _workSize;
    private QFileRequestManager _qFileRequestManager;
    private Handler _handler;
    /**
     * Created once per instance and only appended to; startCore does not clear it.
     */
    private JSONArray _jCache = new JSONArray();
    /**
     * Volatile, so a cancel set on another thread is visible to the runnable posted on the
     * handler.
     */
    private volatile boolean _cancelled;
    private int _magazineType;

    public ObRequestBasePageInfo(ObDomainSnapshot<List<PageInfo>> snapshot, String magazineIssueCode, String headCode, ObClientServiceSession session, int magazineType) {
        this._magazineIssueCode = magazineIssueCode;
        this._session = session;
        this._headCode = headCode;
        this._snapshot = snapshot;
        this._magazineType = magazineType;

    }

    /**
     * Must run before startCore: _pageType is dereferenced with equals in getFilePathMagazine and
     * writeCache, and width, height and file type go into every asset request.
     */
    public void setDetailPage(String pageType, String fileType, int width, int height) {
        this._pageType = pageType;
        this._fileType = fileType;
        this._width = width;
        this._height = height;

    }

    @Override
    protected void startCore(Handler handler) {
        super.startCore(handler);

        this._handler = handler;
        this._cancelled = false;
        // An empty snapshot means there is no cached list, so it is fetched from the session.
        // Otherwise the cached list is posted at once, and missing files are fetched only when the
        // device is online.
        if (this._snapshot.getInfolist().size() == 0) {

            this._requestBookPage = this._session.requestBookPage(this._magazineIssueCode, this._pageType);

            this._requestBookPage.setListener(new ObRequestListener<List<PageInfo>>() {

                @Override
                public void requestDidStart() {

                }

                @Override
                public void requestDidFinishedWithResult(ObRequestResult<List<PageInfo>> result) {
                    // On failure the session's own result is posted unchanged, which ends this
                    // request without any download.
                    if (result.isSuccess()) {
                        _listPageInfo = result.getData();
                        // The work size counts every page, not only the ones that need
                        // downloading.
                        _workSize = _listPageInfo.size();// init work size for
                        // progress
                        postUpdateInfo(_listPageInfo, UpdateKind.Action.Add);
                        List<PageInfo> listIdFileRequest = getFileRequestById(_listPageInfo);
                        requestFileInfo(_listPageInfo, listIdFileRequest);

                    } else {
                        postResult(result);
                    }

                }

            });

            this._requestBookPage.start(this._context);
        } else {
            this._listPageInfo = this._snapshot.getInfolist();
            this._workSize = this._listPageInfo.size();// init work size for
            // progress
            this.postUpdateInfo(this._listPageInfo, UpdateKind.Action.Add);
            // When offline, the cached list already posted is the final answer, and the request
            // finishes without network access or a call to writeCache.
            boolean isOnline = ConfiguationDevice.isOnline(this._context);
            if (isOnline) {
                List<PageInfo> listIdFileRequest = getFileRequestById(this._listPageInfo);
                // When nothing is missing, the request also finishes here without calling
                // writeCache.
                if (listIdFileRequest.size() > 0) {
                    for (int i = 0; i < listIdFileRequest.size(); i++) {
                        System.out.print(listIdFileRequest.get(i).getSourcePageIndex() + " ");
                    }
                    requestFileInfo(this._listPageInfo, listIdFileRequest);
                } else {
                    ObRequestResult<List<PageInfo>> resultFinish = new ObRequestResult<List<PageInfo>>(
                            null, "requestPage finish", true);
                    this.postResult(resultFinish);
                }
            } else {
                ObRequestResult<List<PageInfo>> resultFinish = new ObRequestResult<List<PageInfo>>(null,
                        "work offline", true);
                this.postResult(resultFinish);
            }

        }

    }


    /**
     * A page needs a download when it has no path, its path names no file, or its file name is the
     * literal text "null". getFileName is read only when the file exists and must be non-null
     * then. Example: a page whose file is present and named "p1.jpg" is skipped, while the same
     * page named "null" is queued.
     */
    private List<PageInfo> getFileRequestById(List<PageInfo> listPageInfo) {
        int count = listPageInfo.size();
        List<PageInfo> result = new ArrayList<PageInfo>();
        for (int i = 0; i < count; i++) {

            final PageInfo pageInfo = listPageInfo.get(i);
            String filePath = pageInfo.getFilePath();
            if (filePath == null) {
                result.add(listPageInfo.get(i));
            } else {
                File pagePath = new File(filePath);
                if (!pagePath.exists() || pageInfo.getFileName().equals("null")) {
                    result.add(listPageInfo.get(i));
                }
            }
        }
        return result;

    }


    /**
     * For each queued page, <issue folder>/page_<index>.ob is checked first; an existing file only
     * updates the page's path and sends no request. Otherwise one asset request is built per page,
     * with a single-ID list and the loop index as its last argument.
     */
    private void requestFileInfo(final List<PageInfo> listPageInfo, List<PageInfo> listIdFileRequest) {
        final List<FileRequester> listRequestFileInfo = new ArrayList<FileRequester>();
        File dir = this.getFilePathMagazine();
        int count = listIdFileRequest.size();

        for (int i = 0; i < count; i++) {
            List<String> requestIDList = new ArrayList<String>();
            PageInfo pagerequestInfo = listIdFileRequest.get(i);
            requestIDList.add(Integer.toString(pagerequestInfo.getSourcePageIndex()));
            File filePath = new File(dir, "page_" + pagerequestInfo.getSourcePageIndex() + ".ob");
            if (filePath.exists()) {
                pagerequestInfo.setFilePath(filePath.getPath());
            } else {
                ObRequestContext<List<FileInfo>> requestFileInfo = this._session.requestAssetFile(
                        this._magazineIssueCode, requestIDList, "JPG", this._fileType, this._width, this._height, i);
                FileRequester fileRequester = new FileRequester(requestIDList, requestFileInfo, filePath, this._fileType);
                fileRequester.setListener(new ObRequestListener<List<FileInfo>>() {

                    @Override
                    public void requestDidStart() {

                    }

                    @Override
                    public void requestDidFinishedWithResult(ObRequestResult<List<FileInfo>> result) {
                        // A failed file result updates no page and posts nothing.
                        if (result.isSuccess()) {
                            List<FileInfo> listResult = result.getData();
                            // Reads element 0, so a successful result must hold at least one
                            // FileInfo.
                            Log.d(" Image url link ", listResult.get(0).getPrimaryUrl());
                            List<PageInfo> listPageBackToUI = new ArrayList<PageInfo>();
                            int count = listResult.size();
                            for (int j = 0; j < count; j++) {
                                int pagelistCount = _listPageInfo.size();
                                FileInfo info = listResult.get(j);
                                String id = info.getFileId();
                                for (int k = 0; k < pagelistCount; k++) {
                                    PageInfo pageInfo = _listPageInfo.get(k);
                                    // Matches the FileInfo ID against the page's source index as
                                    // text, the same ID form that requestFileInfo sent.
                                    if (id.equals(Integer.toString(pageInfo.getSourcePageIndex()))) {
                                        pageInfo.setFilePath(info.getFilePath());
                                        listPageBackToUI.add(pageInfo);
                                        break;
                                    }
                                }
                                // Posted inside the loop with the pages gathered so far, so with
                                // two FileInfos the second post repeats the first page alongside
                                // the second.
                                postUpdateInfo(listPageBackToUI, UpdateKind.Action.Update);
                                postUpdateProgress(calcurateWorkProgress());
                            }
                        }
                    }
                });
                listRequestFileInfo.add(fileRequester);

            }

        }
        if (listRequestFileInfo.size() > 0) {// have item request
            // The manager is created in a posted runnable that checks _cancelled first, so a
            // cancel that lands before it runs stops any download from starting.
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    if (_cancelled) {
                        return;
                    }
                    _qFileRequestManager = new QFileRequestManager(listRequestFileInfo);
                    _qFileRequestManager.setListener(new QFileRequestManagerListener() {

                        @Override
                        public void finishedAllRequest() {
                            writeCache();
                            ObRequestResult<List<PageInfo>> resultFinish = new ObRequestResult<List<PageInfo>>(
                                    null, "requestPage finish", true);
                            postResult(resultFinish);

                        }
                    });
                    _qFileRequestManager.start(_handler, _context);

                }
            });

        } else {// don't have request item
            // Every queued page was already present as a .ob file, so the list is saved and the
            // request finishes at once.
            writeCache();
            ObRequestResult<List<PageInfo>> resultFinish = new ObRequestResult<List<PageInfo>>(null,
                    "requestPage finish", true);
            this.postResult(resultFinish);

        }

    }

    /**
     * Integer percent of pages no longer pending in the manager: a work size of 10 with 4 still
     * pending gives (10-4)*100/10 = 60. Relies on _qFileRequestManager being set and _workSize
     * being non-zero.
     */
    private int calcurateWorkProgress() {
        return (_workSize - _qFileRequestManager.getSize()) * 100 / _workSize;

    }

    /**
     * Appends the current page list to _jCache, wraps it as {"d": [...]}, and names the file by
     * page type: Previews → previewlist.txt, Sample → samplepagelist.ob, anything else →
     * pagelist.txt. Runs on completion and on cancel, so both leave a list file behind.
     */
    private void writeCache() {
        this.addToCache(_listPageInfo);
        JSONObject j = new JSONObject();
        try {
            j.put("d", _jCache);
            byte[] data = j.toString().getBytes("UTF-8");
            if (_pageType.equals("Previews")) {
                this.writePageInfoJsonListToStore(data, "previewlist.txt");
            } else if (_pageType.equals("Sample")) {
                this.writePageInfoJsonListToStore(data, "samplepagelist.ob");
            } else {
                this.writePageInfoJsonListToStore(data, "pagelist.txt");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    private void addToCache(List<PageInfo> listInfo) {
        int count = listInfo.size();
        for (int i = 0; i < count; i++) {
            PageInfo info = listInfo.get(i);
            this._jCache.put(parsePageInfoToJson(info));
        }

    }

    /**
     * Builds <app root>/<user>/<magazine or books>/<issue code>/<fileName>, creating each level,
     * then writes the data through Utils.encrypt. Example: type 0, issue I, Sample → <app
     * root>/<user>/magazine/I/samplepagelist.ob. Any write error is printed and false is returned.
     */
    private boolean writePageInfoJsonListToStore(byte[] data, String fileName) {
        File UserDir = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot()
                .getUserContext().getUserName());
        if (!UserDir.exists()) {
            UserDir.mkdir();
        }
        File magazineDir;
        if (_magazineType == 0) {
            magazineDir = new File(UserDir, "magazine");
        } else {
            magazineDir = new File(UserDir, "books");
        }

        if (!magazineDir.exists()) {
            magazineDir.mkdir();
        }

        File magazineIssueDir = new File(magazineDir, _magazineIssueCode);
        if (!magazineIssueDir.exists()) {
            magazineIssueDir.mkdir();
        }

        File filePath = new File(magazineIssueDir, fileName);
        FileOutputStream fos;
        boolean result = false;
        try {
            fos = new FileOutputStream(filePath);
            try {
                fos.write(Utils.encrypt(data));
                fos.close();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Page files live under the device root rather than the app root: <root>/<magazine or
     * books>/<head code>/<issue code>, plus a preview subfolder for Previews pages. Each missing
     * level is made with a single mkdir, in order, so every parent exists before its child.
     */
    private File getFilePathMagazine() {
        File pathDirMagazine;
        if (_magazineType == 0) {
            pathDirMagazine = new File(ConfiguationDevice.getRootFile(), "magazine");
        } else {
            pathDirMagazine = new File(ConfiguationDevice.getRootFile(), "books");
        }
        if (!pathDirMagazine.exists()) {
            pathDirMagazine.mkdir();
        }
        File pathHeadCode = new File(pathDirMagazine, this._headCode);
        if (!pathHeadCode.exists()) {
            pathHeadCode.mkdir();
        }

        File pathFileStoreInfo = new File(pathHeadCode, this._magazineIssueCode);
        if (!pathFileStoreInfo.exists()) {
            pathFileStoreInfo.mkdir();
        }
        if (_pageType.equals("Previews")) {
            pathFileStoreInfo = new File(pathFileStoreInfo, "preview");
            if (!pathFileStoreInfo.isDirectory() || !pathFileStoreInfo.exists()) {
                pathFileStoreInfo.mkdir();

            }
        }

        return pathFileStoreInfo;
    }


    /**
     * Only the four index and file fields are written; this page list does not store width or
     * height.
     */
    private JSONObject parsePageInfoToJson(PageInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("PresentationPageIndex", info.getPresentationPageIndex());
            json.put("SourcePageIndex", info.getSourcePageIndex());
            json.put("FileName", info.getFileName());
            json.put("FilePath", info.getFilePath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Forwards the IDs to the manager; before the posted runnable creates it, or when no download
     * was needed, the call does nothing.
     */
    public void forceRequest(List<String> forceListID) {
        if (this._qFileRequestManager != null) {
            this._qFileRequestManager.forceStart(forceListID);
        }

    }

    @Override
    protected void cancelCore() {
        Log.d("CancelCore", "requestPageInfo:" + _pageType);
        // Set before stopping, so a runnable still queued on the handler skips creating the
        // manager.
        this._cancelled = true;
        if (this._qFileRequestManager != null) {
            this._qFileRequestManager.stop();
            // The list is saved even after a stop, so paths filled in by finished downloads are
            // kept in the JSON file.
            this.writeCache();
        }
        if (this._requestBookPage != null) {
            this._requestBookPage.cancel();
        }

        super.cancelCore();
    }
}
