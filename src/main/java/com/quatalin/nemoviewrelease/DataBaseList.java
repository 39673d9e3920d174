package com.quatalin.nemoviewrelease;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Persisted as a whole by Java serialization. accountList and lastAcount are written; static
 * fields are not.
 */
public class DataBaseList implements Serializable, Iterable<AccountData> {
    private static transient String filePath;
    private AccountData lastAcount;
    private ArrayList<AccountData> accountList = new ArrayList<>();
    private static DataBaseList ourInstance;

    /**
     * The path is only used on the first call. Later calls return the same instance whatever path
     * they pass.
     */
    synchronized public static DataBaseList getInstance(String path) {
        if (ourInstance == null) {
            // path is concatenated as-is, so it must already end with a separator.
            filePath = path + "accountList.txt";
            ourInstance = load();
        }
        return ourInstance;
    }

    private DataBaseList() {
    }

    public AccountData getLastAcount() {
        return lastAcount;
    }

    public void setLastAcount(AccountData last_acount) {
        // null is ignored, and this setter does not save.
        if (last_acount != null) this.lastAcount = last_acount;
    }

    public void addAccount(AccountData _account) {
        if (_account != null) {
            // Duplicates are judged by AccountData.equals. A duplicate is not added again but
            // still becomes the last account and triggers a save.
            if (!accountList.contains(_account))
                accountList.add(_account);
            lastAcount = _account;
            save();
        }
    }

    public AccountData getAccountAt(int index) {
        if (index < 0 || index >= size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return accountList.get(index);
    }

    private int size() {
        return accountList.size();
    }

    public boolean hasAccount() {
        return accountList.size() > 0;
    }

    @Override
    public String toString() {
        return "DataBaseList{" +
                "accountList=" + accountList.toString() +
                '}';
    }

    /**
     * Never returns null. A missing file is created empty and yields a fresh list, and any read or
     * cast failure also yields a fresh list.
     */
    private static DataBaseList load() {
        DataBaseList dbl;
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
                return new DataBaseList();
            } else {
                try (FileInputStream fis = new FileInputStream(filePath);
                     ObjectInputStream is = new ObjectInputStream(fis)) {
                    dbl = (DataBaseList) is.readObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dbl = new DataBaseList();
        }
        return dbl;
    }

    public void save() {
        try {
            // Overwrites the whole file on each call. Failures are only printed, so the in-memory
            // list can be ahead of the file.
            try (FileOutputStream fos = new FileOutputStream(filePath);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @return an iterator of account
     */
    @NonNull
    @Override
    public Iterator<AccountData> iterator() {
        return accountList.iterator();
    }

    /**
     * Return a list of user for a specific url
     *
     * @param url The url cloud
     * @return The list of match user
     */
    public List<String> getUsers(String url) {
        // A null url gives an empty list. Users are returned in first-seen order without repeats.
        List<String> users = new ArrayList<>();

        if (url != null) {
            for (int i = 0; i < size(); i++) {
                if (getAccountAt(i).getUrl().equals(url) && !users.contains(getAccountAt(i).getUser())) {
                    users.add(getAccountAt(i).getUser());
                }
            }
        }

        return users;
    }

    /**
     * Return a list of db names for a specific url
     *
     * @param url The url cloud
     * @return The list of match db names
     */
    public List<String> getDbNames(String url) {

        // Same rules as getUsers: a null url gives an empty list, and names come back in
        // first-seen order without repeats.
        List<String> dbNames = new ArrayList<>();

        if (url != null) {
            for (int i = 0; i < size(); i++) {
                if (getAccountAt(i).getUrl().equals(url))
                    if (!dbNames.contains(getAccountAt(i).getDbName())) {
                        dbNames.add(getAccountAt(i).getDbName());
                    }
            }
        }

        return dbNames;
    }

    /**
     * Check is there the account data associated for url, user and dbname
     *
     * @param url    The url cloud
     * @param user   The user cloud
     * @param dbName The database name
     * @return true if there is an account match else false
     */
    public boolean accountDataExist(String url, String user, String dbName) {

        boolean found = false;
        int i = 0;
        // Stops at the first account matching all three fields.
        while (!found && i < size()) {
            if (getAccountAt(i).getUrl().equals(url) && getAccountAt(i).getUser().equals(user) && getAccountAt(i).getDbName().equals(dbName))
                found = true;
            i++;
        }

        return found;
    }

    /**
     * Return the account data by url, user and dbname
     *
     * @param url    The url cloud
     * @param user   The user cloud
     * @param dbName The database name
     * @return An Account Data if there is a match else null
     */
    public AccountData foundAccount(String url, String user, String dbName) {

        AccountData data = null;
        int i = 0;
        while (data == null && i < size()) {
            if (getAccountAt(i).getUrl().equals(url) && getAccountAt(i).getUser().equals(user) && getAccountAt(i).getDbName().equals(dbName))
                data = accountList.get(i);
            i++;
        }

        return data;
    }


}
