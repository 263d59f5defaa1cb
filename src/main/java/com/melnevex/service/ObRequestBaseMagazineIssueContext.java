/*
 * Compares cached issue info with a metadata list, fetches missing cover images, and writes
 * covers, page images and JSON caches to device storage through a CipherOutputStream or
 * Utils.encrypt. startCore empties the in-memory JSON array and starts the metadata request.
 * findModifiedData indexes the metadata and cached issues into two maps and returns the strings
 * from MagazineIssueMetaCompare.compareToUpdate. mergeResult stamps revision and hash onto new
 * entries and rebuilds _listResult, which getListRequestCover walks to build cover requesters
 * whose callbacks write the image and update _jCache. The maps are shared state, so
 * findModifiedData must run before mergeResult, and mergeResult before getListRequestCover.
 */
package com.melnevex.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObRequestBaseMagazineIssueContext extends ObDomainRequestContext<List<MagazineIssueInfo>> {
    public ObClientServiceSession _session;
    public ObRequestContext<List<MetaMagazineIssueInfo>> _metaRequestContext;
    public ObDomainSnapshot<List<MagazineIssueInfo>> _snapshot;
    public MagazineIssueMetaCompare _metaCompare;
    /**
     * JSON array of issues, appended to by addToCache and edited in place by replaceToCache;
     * startCore swaps in an empty array on each start.
     */
    protected JSONArray _jCache;
    protected List<MagazineIssueInfo> _listResult;
    /**
     * Maps issue code to issue info; findModifiedData fills it from the cache list and mergeResult
     * overwrites it per code, so it ends holding the merged view.
     */
    protected Map<String, MagazineIssueInfo> _dicCacheInfo;
    /**
     * Keyed by getBookCode, while mergeResult looks entries up by magazine issue code, so those
     * two codes must match for every merged issue.
     */
    protected Map<String, MetaMagazineIssueInfo> _dicMeta;
    /**
     * 0 selects the magazine folder in getCoverPath and any other value the books folder; the same
     * value is handed to MagazineIssueMetaCompare.
     */
    protected int _magazineType;

    public ObRequestBaseMagazineIssueContext(ObDomainSnapshot<List<MagazineIssueInfo>> snapshot, ObRequestContext<List<MetaMagazineIssueInfo>> metaRequestContext, ObClientServiceSession session) {
        this._snapshot = snapshot;
        this._metaRequestContext = metaRequestContext;
        this._session = session;
    }


    @Override
    protected void startCore(Handler handler) {
        // Reset before super.startCore so that a restarted context begins with an empty JSON
        // cache.
        this._jCache = new JSONArray();
        super.startCore(handler);
        // The metadata request starts only after super.startCore and reuses the inherited
        // _context.
        this._metaRequestContext.start(this._context);

    }

    /**
     * Nothing is cancelled here; _metaRequestContext is not told to stop.
     */
    @Override
    protected void cancelCore() {
    }

    /**
     * Appends without checking codes, so adding the same issue twice yields two JSON entries;
     * replaceToCache is the path that overwrites by code.
     */
    public void addToCache(List<MagazineIssueInfo> data) {
        int count = data.size();
        for (int i = 0; i < count; i++) {
            _jCache.put(data.get(i).parseMagazineIssueInfoToJson());
        }

    }


    /**
     * Requires findModifiedData to have filled _dicMeta and _dicCacheInfo. An issue whose code has
     * no metadata entry makes get return null, and the setRevision line then throws
     * NullPointerException. Example: cache {A, B} merged with new {B} replaces B, leaving A and
     * the new B.
     */
    protected void mergeResult(List<MagazineIssueInfo> listNewInfo) {
        for (MagazineIssueInfo info : listNewInfo) {
            info.setRevision(this._dicMeta.get(info.getMagazineIssueCode()).getRevision());
            info.setHashCode(this._dicMeta.get(info.getMagazineIssueCode()).getHashCode());
            this._dicCacheInfo.put(info.getMagazineIssueCode(), info);
        }
        // Rebuilt from the map's values, so the order follows HashMap iteration and not the input
        // list.
        this._listResult = new ArrayList<MagazineIssueInfo>(this._dicCacheInfo.values());
    }

    /**
     * Reads _listResult, so mergeResult must run first. Requesters are only built here, not
     * started.
     */
    protected List<ImageRequester> getListRequestCover() {
        List<ImageRequester> listRequestCover = new ArrayList<ImageRequester>();
        for (final MagazineIssueInfo info : this._listResult) {
            File pathCover = this.getCoverPath(info);
            // A cover already on disk is used directly and its URL is cleared; only missing covers
            // get a requester, always with the Update action.
            if (!pathCover.exists()) {
                listRequestCover.add(
                        this.requestCover(
                                info,
                                UpdateKind.Action.Update
                        )
                );
            } else {
                info.setCoverPath(pathCover.getPath());
                info.setCoverUrl(null);
            }
        }
        return listRequestCover;
    }

    /**
     * Rebuilds both maps from scratch on every call, and a duplicate code in either list keeps its
     * last entry. The result comes straight from compareToUpdate over these maps and
     * _magazineType.
     */
    protected List<String> findModifiedData(List<MetaMagazineIssueInfo> listMeta, List<MagazineIssueInfo> listCache) {
        this._dicMeta = new HashMap<String, MetaMagazineIssueInfo>();
        this._dicCacheInfo = new HashMap<String, MagazineIssueInfo>();
        for (MetaMagazineIssueInfo metaInfo : listMeta) {
            this._dicMeta.put(metaInfo.getBookCode(), metaInfo);
        }
        for (MagazineIssueInfo magazineIssueInfo : listCache) {
            this._dicCacheInfo.put(magazineIssueInfo.getMagazineIssueCode(), magazineIssueInfo);
        }
        this._metaCompare = new MagazineIssueMetaCompare(this._dicCacheInfo, this._dicMeta, this._magazineType);
        return this._metaCompare.compareToUpdate();
    }


    /**
     * The caller's action decides how the finished info reaches _jCache: Add appends it, Update
     * replaces the entry with the same code, and any other action leaves the cache unchanged.
     */
    private ImageRequester requestCover(MagazineIssueInfo newInfo, final UpdateKind.Action action) {
        ImageRequester imageRequest = new ImageRequester(newInfo.getCoverUrl());
        imageRequest.setListener(new ObRequestListener<byte[]>() {

            @Override
            public void requestDidStart() {

            }

            @Override
            public void requestDidFinishedWithResult(ObRequestResult<byte[]> result) {
                // The cover path is assigned before the success check, so the info carries it
                // whether or not the bytes were written.
                newInfo.setCoverPath(getCoverPath(newInfo).getPath());
                if (result.isSuccess()) {
                    writeCoverToStore(newInfo, result.getData());
                }
                List<MagazineIssueInfo> sendBack = new ArrayList<MagazineIssueInfo>();
                sendBack.add(newInfo);
                if (action == UpdateKind.Action.Add) {
                    addToCache(sendBack);
                } else if (action == UpdateKind.Action.Update) {
                    try {
                        replaceToCache(sendBack);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        return imageRequest;
    }

    /**
     * For each item, scans _jCache for the first object whose Code matches and overwrites it in
     * place; an item with no match is not added. Example: cache codes [A, B] and data [B] replace
     * index 1 only. A cache object without Code makes getString throw, which ends the whole call.
     */
    public void replaceToCache(List<MagazineIssueInfo> data) throws JSONException {
        int count = data.size();
        for (int i = 0; i < count; i++) {

            MagazineIssueInfo info = data.get(i);
            int chacheCount = this._jCache.length();
            for (int j = 0; j < chacheCount; j++) {
                JSONObject cacheInfo = this._jCache.getJSONObject(j);
                if (info.getMagazineIssueCode().equals(cacheInfo.getString("Code"))) {
                    this._jCache.put(j, info.parseMagazineIssueInfoToJson());
                    break;
                }
            }
        }
    }


    /**
     * A JSONException is printed and the object built so far is returned, so a caller may get
     * fewer than the six keys.
     */
    public JSONObject parsePageInfoToJson(PageInfo info) {
        JSONObject result = new JSONObject();
        try {
            result.put("PresentationPageIndex", info.getPresentationPageIndex());
            result.put("SourcePageIndex", info.getSourcePageIndex());
            result.put("FileName", info.getFileName());
            result.put("FilePath", info.getFilePath());
            result.put("Width", info.getWidth());
            result.put("Height", info.getHeight());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /*Get and Write Cover*/

    public File getCoverPath(MagazineIssueInfo info) {
        File pathCover;
        if (_magazineType == 0) {
            pathCover = new File(ConfiguationDevice.getRootFile() + "/magazine/" + info.getHeadCode() + "/" + info.getMagazineIssueCode(), "Cover." + Bitmap.CompressFormat.JPEG);
        } else {
            pathCover = new File(ConfiguationDevice.getRootFile() + "/books/" + info.getHeadCode() + "/" + info.getMagazineIssueCode(), "Cover." + Bitmap.CompressFormat.JPEG);
        }
        return pathCover;
    }

    private void createFullPath(File path) {
        File[] listFile = path.listFiles();
        if (listFile != null) {
            int count = listFile.length;
            File f;
            for (int i = 0; i < count; i++) {
                f = listFile[i];
                if (!f.exists() || !f.isDirectory()) {
                    f.mkdir();
                }

            }
        } else {
            return;
        }
    }

    /**
     * write magazine cover to store
     */
    public boolean writeCoverToStore(MagazineIssueInfo info, byte[] imagedata) {
        // canWrite is false for a file that does not exist yet, so a first write creates the whole
        // parent chain with mkdirs.
        File pathCover = getCoverPath(info);
        if (!pathCover.canWrite()) {

            File dir = pathCover.getParentFile();
            Log.d("parentFile ", dir.getPath());
            dir.mkdirs();

        }

        FileOutputStream fos;
        boolean result = false;
        try {

            fos = new FileOutputStream(pathCover);

            try {
                // Closing the CipherOutputStream finishes the cipher's final block and also closes
                // fos; result becomes true only after that close succeeds.
                CipherOutputStream cos = new CipherOutputStream(fos, Utils.getCipher());
                cos.write(imagedata);
                cos.close();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also runs after success, where closing an already closed FileOutputStream has no
                // effect; on failure it releases the file handle.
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


    /*Write Page To store*/


    public boolean writePageToStore(String magazineIssueID, PageInfo pageinfo, byte[] imagedata) {
        // mkdir creates only the last level, so the root must already exist. Issue X, page index 3
        // is written to <root>/X/page3.JPEG after passing through Utils.encrypt.
        File pathDir = new File(ConfiguationDevice.getRootFile(), magazineIssueID);
        if (!pathDir.isDirectory() || !pathDir.exists()) {
            pathDir.mkdir();
        }
        File path = new File(pathDir, "page" + pageinfo.getSourcePageIndex() + "." + Bitmap.CompressFormat.JPEG);

        FileOutputStream fos;
        boolean result = false;
        try {
            fos = new FileOutputStream(path);
            try {
                fos.write(Utils.encrypt(imagedata));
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

    public boolean writeJsonPageCacheToStore(String magazineID, byte[] imagedata, String nameFile) {
        // The folder is <app root>/<user name>/cache, with the name taken from the current service
        // root's user context.
        File pathDir = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName() + "/" + "cache");
        if (!pathDir.isDirectory() || !pathDir.exists()) {
            pathDir.mkdir();
        }
        File path = new File(pathDir, magazineID + "/" + nameFile + ".txt");
        // mkdirs creates the magazineID folder and any cache or user folder still missing.
        path.getParentFile().mkdirs();

        FileOutputStream fos;
        boolean result = false;
        try {
            fos = new FileOutputStream(path);
            try {
                fos.write(Utils.encrypt(imagedata));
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
     * Follows the same write pattern, directly under the user folder: nameFile "list" gives <app
     * root>/<user name>/list.txt.
     */
    public boolean writeJsonListCacheToStore(byte[] data, String nameFile) {
        File pathDir = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName());
        if (!pathDir.isDirectory() || !pathDir.exists()) {
            pathDir.mkdir();
        }
        File path = new File(pathDir, nameFile + ".txt");
        FileOutputStream fos;
        boolean result = false;
        try {
            fos = new FileOutputStream(path);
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


    @Override
    protected void cleanUpCore() {
        super.cleanUpCore();
    }

}
