package com.quatalin.nemoviewrelease;

import java.io.Serializable;

/**
 * One cloud account: server url, user, database name and password. Saved inside DataBaseList by
 * Java serialization. Two accounts are the same when url, user and database name match, as in
 * DataBaseList.accountDataExist and foundAccount; the password is left out of equals.
 */
public class AccountData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String user;
    private String dbName;
    private String password;

    public AccountData(String url, String user, String dbName, String password) {
        this.url = url;
        this.user = user;
        this.dbName = dbName;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getDbName() {
        return dbName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountData)) return false;
        AccountData that = (AccountData) o;
        return url.equals(that.url) && user.equals(that.user) && dbName.equals(that.dbName);
    }

    @Override
    public int hashCode() {
        return (url.hashCode() * 31 + user.hashCode()) * 31 + dbName.hashCode();
    }

    @Override
    public String toString() {
        return "AccountData{" +
                "url='" + url + '\'' +
                ", user='" + user + '\'' +
                ", dbName='" + dbName + '\'' +
                '}';
    }
}
