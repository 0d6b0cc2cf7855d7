package com.jallatro.pay.util.update;

/**
 * The game's answer to an update offer from the pay config server.
 */
public interface IShowUpgrade {
	void showUpgrade(boolean isUpdate, String url, String type, String title, String items, String name);
}
