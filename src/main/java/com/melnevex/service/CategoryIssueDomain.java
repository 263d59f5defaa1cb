/*
 * Supplies the category tree for books or magazines from an encrypted JSON file in the user's
 * folder, and the request that refreshes it. The cache file name joins the type name and the
 * special-category flag, so each of the four combinations has its own file. A read or parse
 * failure leaves an empty list. Unlike the page domains, each call to newUpdatingRequest builds a
 * new request.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.CategoryInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryIssueDomain extends ObDomain<List<CategoryInfo>> {

	public ObClientServiceSession _session;

	public enum CategoryType {
		Book, Magazine
	};

	private boolean _isShowSpacielCategory = false;
	private CategoryType _type;

	public CategoryIssueDomain(CategoryType type,boolean isShowSpacielCategory) {
		super();
		_isShowSpacielCategory = isShowSpacielCategory;
		_type = type;
	}
	
	@Override
	protected ObDomainSnapshot<List<CategoryInfo>> takeSnapshotCore() {
		
		// The pieces are joined with no separator; type Magazine with the flag false for user "u"
		// gives <root>/u/Magazinefalsecategory.txt.
		File fileread = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName()+ "/" +_type.name()+""+_isShowSpacielCategory+ "category.txt");
		List<CategoryInfo> listinfo = new ArrayList<CategoryInfo>();
		if(fileread.exists()){
			try {
				byte[] result = Utils.decrypt(Utils.readAllByte(fileread));
				// Decodes with the platform default charset, while the page domains name UTF-8
				// explicitly.
				String json = new String(result);
				String jarray = json;
				CategoryJsonConverter jConvert = new CategoryJsonConverter();
				listinfo = jConvert.listConverter().parse(jarray);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JsonConvertException e) {
				Log.e("JsonConvertException","convert json error");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return new ObDomainSnapshot<List<CategoryInfo>>(listinfo);
	}

	@Override
	public ObDomainRequestContext<List<CategoryInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<CategoryInfo>> snapshot) {
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		// The request gets the type as its enum name string, "Book" or "Magazine", matching the
		// name used in the cache file.
		ObRequestBaseCategory requestCategory = new ObRequestBaseCategory(snapshot,_type.name(),_isShowSpacielCategory,session);
		return requestCategory;
	}
}
