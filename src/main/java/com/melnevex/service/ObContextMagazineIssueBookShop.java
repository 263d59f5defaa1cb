/*
 * Refreshes one page of a shop book listing for a category and keyword. startCore attaches a
 * listener to the meta request and then runs the base start. When meta arrives, findModifiedData
 * works out which IDs changed compared with the snapshot, and only those are fetched through
 * requestBookInfo. Fetched issues are merged into the cache dictionary, tagged with hash and sort
 * index, and posted as an update. Covers are then downloaded in a queue before the list is saved
 * encrypted under the user's shopbook/categories folder and a final result is posted. cancelCore
 * stops whichever stage is active.
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ObContextMagazineIssueBookShop extends
        ObRequestBaseMagazineIssueContext {
    /**
     * Stays null until the meta reply reports changed IDs, which is why cancelCore checks it
     * before cancelling.
     */
    private ObRequestContext<List<MagazineIssueInfo>> _requestContext;
    private String _categoryCode;
    private int _start;
    private int _length;
    private QImageReq _qRequest;
    private String _keyword;

    public ObContextMagazineIssueBookShop(
	    ObDomainSnapshot<List<MagazineIssueInfo>> snapshot,
	    ObRequestContext<List<MetaMagazineIssueInfo>> metaRequestContext,
	    ObClientServiceSession session, String categoryCode,String keyword ,int start,
	    int length) {
	super(snapshot, metaRequestContext, session);

	_categoryCode = categoryCode;
	_keyword = keyword;
	_magazineType = 1;

	_start = start;
	_length = length;
    }

    @Override
    protected void startCore(Handler handler) {

	_metaRequestContext
		.setListener(new ObRequestListener<List<MetaMagazineIssueInfo>>() {

		    @Override
		    public void requestDidStart() {

		    }

		    @Override
		    public void requestDidFinishedWithResult(
			    ObRequestResult<List<MetaMagazineIssueInfo>> result) {
			// A failed result is posted in three cases: a meta error with its own message, an
			// empty meta list ("no Data"), or no changed IDs ("no bookUpdate"). Only a non-empty
			// list of changed IDs goes on to a fetch.
			if (result.isSuccess()) {
			    List<MetaMagazineIssueInfo> metaList = result
				    .getData();
			    System.out.println("size = "+metaList.size());
			    if (metaList.size() > 0) {
				List<String> updateList = findModifiedData(
					metaList, _snapshot.getInfolist());
				if (updateList.size() != 0) {
				    requestUpdateModifiedID(updateList,
					    metaList);
				} else {
				    ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(
					    null, "no bookUpdate", false);
				    postResult(resultFinish);
				}
			    } else {
				 ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(
					    null, "no Data", false);
				postResult(resultFinish);
			    }
			} else {
			    ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(
					    null, result.getMessage(), false);
			    postResult(resultFinish);
			}
		    }
		});

	// The listener must be attached before the base start, because this class never starts the
	// meta request itself.
	super.startCore(handler);
    }

    @Override
    protected void mergeResult(List<MagazineIssueInfo> listNewInfo) {
	for (MagazineIssueInfo info : listNewInfo) {
	    _dicCacheInfo.put(info.getMagazineIssueCode(), info);
	}

	_listResult = new ArrayList<MagazineIssueInfo>(_dicCacheInfo.values());

    }

    // add Hash and sortIndex to MagazineIssueInfo
    private void addsignHashInfo() {
	// This runs after mergeResult so that newly fetched issues get these values too. Meta entries
	// with no matching cached issue are skipped.
	MagazineIssueInfo info;
	for (MetaMagazineIssueInfo metaInfo : _dicMeta.values()) {
	    info = _dicCacheInfo.get(metaInfo.getBookCode());
	    if (info != null) {
		info.setHashCode(metaInfo.getHashCode());
		info.setSortIndex(metaInfo.getSortIndex());
	    }
	}
    }

    private void requestUpdateModifiedID(List<String> listID,
	    final List<MetaMagazineIssueInfo> listMeta) {

	_requestContext = ObClientRootContext.getServiceRoot().getSession()
		.requestBookInfo(listID);
	_requestContext
		.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {
		    @Override
		    public void requestDidStart() {

		    }

		    @Override
		    public void requestDidFinishedWithResult(
			    ObRequestResult<List<MagazineIssueInfo>> result) {
			if (result.isSuccess()) {
			    List<MagazineIssueInfo> listnewInfo = result
				    .getData();

			    mergeResult(listnewInfo);
			    addsignHashInfo();
			    List<ImageRequester> listRequestCover = ObContextMagazineIssueBookShop.this
				    .getListRequestCover();

			    // The array is reset before addToCache so that save writes only what is added from
			    // this merge, not leftovers from an earlier pass.
			    _jCache = new JSONArray();
			    addToCache(_listResult);
			    postUpdateInfo(_listResult,
				    UpdateKind.Action.UpDateResult);

			    // When covers are pending, save and the success result wait until the queue
			    // reports that all requests are done. When there are none, both run at once with
			    // the same message.
			    if (listRequestCover.size() > 0) {
				QImageReq q = new QImageReq(listRequestCover);
				// The queue is kept so that cancelCore can stop it.
				_qRequest = q;
				q.setListener(new QImageReqListener() {
				    @Override
				    public void finishedAllRequest() {
					save();
					ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(
						null, "request Shopbook finish", true);
					postResult(resultFinish);

				    }
				});
				q.start(_context);
			    } else {
				save();
				ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(
					null, "request Shopbook finish", true);
				postResult(resultFinish);

			    }

			} else {
			    postResult(result);
			}
		    }
		});

	_requestContext.start(_context);

    }

    // writes the cached issue list to the category file
    private void save() {
	// Wraps the cached array under "d", as in {"d":[...]}, before encoding it as UTF-8.
	JSONObject json = new JSONObject();

	try {
	    json.put("d", _jCache);
	    writeListJsonAllIssueToStore(json.toString().getBytes("UTF-8"));

	} catch (UnsupportedEncodingException e1) {

	    e1.printStackTrace();
	} catch (JSONException e2) {

	    e2.printStackTrace();
	} catch (ConcurrentModificationException e3) {

	    e3.printStackTrace();
	}

    }

    private boolean writeListJsonAllIssueToStore(byte[] data) {
	FileOutputStream fos;

	File userDir = new File(ConfiguationDevice.getAppRootFile(),
		ObClientRootContext.getServiceRoot().getUserContext()
			.getUserName());
	// mkdir creates only one level, so the three folders are created in order and each only when
	// missing.
	if (!userDir.isDirectory() || !userDir.exists()) {
	    userDir.mkdir();
	}
	File shopDir = new File(userDir, "shopbook");
	if (!shopDir.isDirectory() || !shopDir.exists()) {
	    shopDir.mkdir();
	}
	File shopCategoryDir = new File(shopDir, "categories");
	if (!shopCategoryDir.isDirectory() || !shopCategoryDir.exists()) {
	    shopCategoryDir.mkdir();
	}
	// Colons in the keyword become 'u'. For example, category "C1", keyword "a:b", start 0 and
	// length 20 give "C1aub020.txt".
	String enkeyword = _keyword.replace(':', 'u');
	File path = new File(shopCategoryDir, _categoryCode
		+ enkeyword + _start + _length + ".txt");
	// Nothing is written when the name resolves outside the categories folder, for example a
	// keyword containing "../".
	if (!isInsideDirectory(shopCategoryDir, path)) {
	    return false;
	}
	// Returns true only after both the write and the close succeed. Any failure falls through to
	// false.
	try {
	    fos = new FileOutputStream(path);

	    try {
		fos.write(Utils.encrypt(data));
		fos.close();
		return true;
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

	return false;
    }

    /**
     * Compares canonical paths, which resolve "..". The file path must start with the folder path
     * plus a separator, so a sibling folder such as "categoriesX" does not count as inside. An
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
	try {
	    String base = dir.getCanonicalPath() + File.separator;
	    return file.getCanonicalPath().startsWith(base);
	} catch (IOException e) {
	    e.printStackTrace();
	    return false;
	}
    }

    @Override
    protected void cancelCore() {
	// The cover queue exists only after changed issues were merged, so stopping it here still
	// saves that merged data.
	if (_qRequest != null) {
	    _qRequest.stop();
	    save();
	}
	// The meta request is cancelled only while it is running. The book-info request is cancelled
	// whenever it has been created.
	if (_metaRequestContext.isRequesting()) {
	    _metaRequestContext.cancel();

	}
	if (_requestContext != null) {
	    _requestContext.cancel();
	}
	super.cancelCore();
    }

}
