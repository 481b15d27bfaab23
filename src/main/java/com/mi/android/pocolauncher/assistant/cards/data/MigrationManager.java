package com.mi.android.pocolauncher.assistant.cards.data;

import android.content.Context;

import io.reactivex.Observable;

/**
 * Migration of the assistant's card data, which the launcher waits for before it attaches the
 * assistant screen. The code holds no older card data to move, so the migration is done at once
 * and emits a single true.
 */
public final class MigrationManager {
    private static final MigrationManager instance = new MigrationManager();

    private MigrationManager() {
    }

    public static MigrationManager getInstance() {
        return instance;
    }

    public Observable<Boolean> observeMigration(Context context) {
        return Observable.just(Boolean.TRUE);
    }
}
