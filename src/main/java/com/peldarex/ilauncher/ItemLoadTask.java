/*
 * Saves the cell positions of one page's items inside a single transaction, skipping null slots
 * while still counting them as cells.
 */
package com.peldarex.ilauncher;

import java.util.List;

class ItemLoadTask extends LoadTask{
	private int page;

	public ItemLoadTask(PositionSaver loader, List list ,int page) {
		super(loader);
		this.list = list;
		this.page = page;
	}

	@Override
	void execute() {
		loader.database.beginTransaction();
		try{
			for(int i = 0,size = list.size(); i<size; i++){
				ItemInfo itemInfo = (ItemInfo)list.get(i);
				if(itemInfo != null){
					// Pages are laid out one after another: if pageCellCount is 20, index 3 on
					// page 2 is stored as 2*20+3 = 43.
					int newPos = page * LayoutConstants.pageCellCount + i;
					loader.database.updateLocation(itemInfo, newPos);
				}
			}

			loader.database.setTransactionSuccessful();
		}finally{
			loader.database.endTransaction();
		}
	}

	@Override
	public boolean equals(Object o) {
		// Because equality depends only on the page, a newer save for that page replaces a queued
		// one.
		return (o instanceof ItemLoadTask) && ((ItemLoadTask)o).page == page ;
	}
}
