package com.alsalin.games.worldship;

import com.alsalin.games.worldship.util.Purchase;

/**
 * A purchase waiting for payWebSuccess, with the heartbeats left until it is sent to Lua again.
 */
public class HeatBeatItem {
	public Purchase purchase;
	public int count;
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
}
