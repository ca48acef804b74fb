/*
 * Saves the order of items inside one folder, writing each non-null item's list index as its
 * folder position within a single database transaction.
 */
package com.peldarex.ilauncher;

import java.util.List;

class GroupLoadTask extends LoadTask{

	private long groupId;
	
	public GroupLoadTask(PositionSaver loader, List iconlist, long groupId) {
		super(loader);
		this.list = iconlist;
		this.groupId = groupId;
	}
	
	@Override
	void execute() {
		loader.database.beginTransaction();
		try{
			for(int i = 0,size = list.size(); i<size; i++){
				ItemInfo itemInfo = (ItemInfo)list.get(i);
				if(itemInfo != null){
					loader.database.updateFolder(itemInfo, groupId, i);
				}
			}
			loader.database.setTransactionSuccessful();
		}finally{
			loader.database.endTransaction();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Because equality depends only on folder id, a newer save for the same folder replaces a
		// queued one.
		return (o instanceof GroupLoadTask) && ((GroupLoadTask)o).groupId == groupId ;
	}
}
