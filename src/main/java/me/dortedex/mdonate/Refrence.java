/*
 * Base class that gives subclasses the running plugin and its database through MDonate's static
 * instance.
 */
package me.dortedex.mdonate;

import me.dortedex.mdonate.database.Database;

public abstract class Refrence {
	
	public MDonate getPlugin() {
		return MDonate.getInstance();
	}
	
	public Database getData() {
		return MDonate.getInstance().getData();
	}
}
