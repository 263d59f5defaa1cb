/*
 * A domain over FileInfo lists whose takeSnapshotCore returns null rather than a snapshot.
 */
package com.melnevex.service;

import com.melnevex.data.FileInfo;

import java.util.List;

public class XmlDomain extends ObDomain<List<FileInfo>>{

	@Override
	protected ObDomainSnapshot<List<FileInfo>> takeSnapshotCore() {
		return null;
	}
}
