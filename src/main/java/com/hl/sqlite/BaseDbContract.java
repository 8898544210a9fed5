/*
 * Constructing a subclass registers its schema version and create/upgrade hooks with
 * DatabaseManager.
 */
package com.hl.sqlite;

public abstract class BaseDbContract implements DataBaseUpgradeListener {

    protected int databaseVersion;

    public BaseDbContract(int v) {
        this.databaseVersion = v;
        DatabaseManager.setDbVersion(v, this);
    }

}
