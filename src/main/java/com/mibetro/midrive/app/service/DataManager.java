/*
 * Gives the app one shared entry point to its stored account, banner, feed, reply, home-stream tip
 * and home-hero advert data, built on the DbService singleton. Most methods forward straight to
 * DbService. The logic added here is null guarding on saves, clear-then-save replacement, a
 * combined clearAll, and read-modify-write helpers for single fields. The account user and the
 * user info are each kept as one stored row. So the update helpers load that row, change one
 * field, save it back and return the copy read back from the database.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;

import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;

import java.util.List;

public class DataManager {
    private Context context;
    private DbService dbService;
    /**
     * Created by the first getInstance call and reused afterwards; later calls ignore their
     * context argument.
     */
    private static DataManager instance;

    private DataManager(Context context) {
        // Holds the application context, so the long-lived singleton does not keep an activity or
        // other short-lived context; DbService is obtained with it.
        this.context = context.getApplicationContext();
        dbService = DbService.getInstance(this.context);
    }

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    /**
     * Saves both parts and puts the copies read back from the database into info. A null part
     * stays null, because the save helpers return null for null input. Null info returns null
     * without touching the database.
     */
    public AllUserInfo saveAllUserInfo(AllUserInfo info) {
        if (info != null) {
            info.setAccountUser(this.saveAccountUser(info.getAccountUser()));
            info.setAccountUserInfo(this.saveAccountUserInfo(info.getAccountUserInfo()));
        } else {
            return null;
        }
        return info;
    }

    public void saveBanners(List<DBBanner> banners) {
        dbService.saveBanners(banners);
    }

    public void saveFeedReply(DBFeedReply feed) {
        dbService.saveFeedReply(feed);
    }

    public void saveFeed(DBFeeds feed) {
        dbService.saveFeed(feed);
    }

    /**
     * Clears before saving so only the given heroes remain; a null or empty list leaves the table
     * empty.
     */
    public void replaceValidAdvertHomeHeroes(List<DBValidAdvertHomeHero> beans) {
        this.clearValidAdvertHomeHeroes();
        dbService.saveValidAdvertHomeHeroes(beans);
    }

    /**
     * Clears account rows, tips, heroes, banners and replies in that order; feeds are left in
     * place and are cleared only through clearFeeds.
     */
    public synchronized void clearAll() {
        clearAccountData();
        clearAccountHomeStreamTips();
        clearValidAdvertHomeHeroes();
        clearBanners();
        clearFeedReplies();
    }

    public void clearBanners() {
        dbService.clearBanners();
    }

    public void clearFeeds() {
        dbService.clearFeeds();
    }

    public void clearValidAdvertHomeHeroes() {
        dbService.clearValidAdvertHomeHeroes();
    }

    private void clearFeedReplies() {
        dbService.clearFeedReplies();
    }

    public void deleteFeedReplies(String feedsId) {
        dbService.deleteFeedReplies(feedsId);
    }

    public void deleteFeedReply(String replyID) {
        dbService.deleteFeedReply(replyID);
    }

    public DBFeedReply getFeedReply(String replyId) {
        return dbService.getFeedReply(replyId);
    }

    public DBFeeds getFeed(String id) {
        return dbService.getFeed(id);
    }

    /**
     * Read-modify-write on the single stored account user, so a user must have been saved first:
     * getAccountUser returns whatever DbService loads under key 0. The two helpers below follow
     * the same pattern and return the reloaded row.
     */
    public DBAccountUser updateAccountUserMobile(String mobile) {
        DBAccountUser dbAccountUser = getAccountUser();
        dbAccountUser.setMobile(mobile);
        return this.saveAccountUser(dbAccountUser);
    }

    public DBAccountUser updateAccountUserNickName(String nickName) {
        DBAccountUser dbAccountUser = getAccountUser();
        dbAccountUser.setNickName(nickName);
        return this.saveAccountUser(dbAccountUser);
    }

    public DBAccountUser updateAccountUserPassword(String password) {
        DBAccountUser dbAccountUser = getAccountUser();
        dbAccountUser.setPassWord(password);
        return this.saveAccountUser(dbAccountUser);
    }

    /**
     * Same read-modify-write pattern as the account user helpers, applied to the single stored
     * user info row; the four helpers below differ only in the field set.
     */
    public DBAccountUserInfo updateAccountUserInfoRealName(String realName) {
        DBAccountUserInfo dbAccountUserInfo = getAccountUserInfo();
        dbAccountUserInfo.setRealName(realName);
        return this.saveAccountUserInfo(dbAccountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserInfoFaceImageUrl(String faceImageUrl) {
        DBAccountUserInfo dbAccountUserInfo = getAccountUserInfo();
        dbAccountUserInfo.setFaceImageUrl(faceImageUrl);
        return this.saveAccountUserInfo(dbAccountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserInfoBirthday(long birthday) {
        DBAccountUserInfo dbAccountUserInfo = getAccountUserInfo();
        dbAccountUserInfo.setBirthday(birthday);
        return this.saveAccountUserInfo(dbAccountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserInfoDrivingExperience(long drivingExperience) {
        DBAccountUserInfo dbAccountUserInfo = getAccountUserInfo();
        dbAccountUserInfo.setDrivingExperience(drivingExperience);
        return this.saveAccountUserInfo(dbAccountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserInfoGender(short gender) {
        DBAccountUserInfo dbAccountUserInfo = getAccountUserInfo();
        dbAccountUserInfo.setGender(gender);
        return this.saveAccountUserInfo(dbAccountUserInfo);
    }

    public List<DBBanner> getBannersByType(int type) {
        return dbService.getBannersByType(type);
    }

    public List<DBBanner> getBanners() {
        return dbService.getBanners();
    }

    public List<DBValidAdvertHomeHero> getValidAdvertHomeHeroes() {
        return dbService.getValidAdvertHomeHeroes();
    }

    public void clearAccountData() {
        dbService.clearAccountUsers();
        dbService.clearAccountUserInfos();
    }

    public void clearAccountHomeStreamTips() {
        dbService.clearAccountHomeStreamTips();
    }

    public void deleteAccountHomeStreamTip(long tipId) {
        dbService.deleteAccountHomeStreamTip(tipId);
    }

    /**
     * With clean true the table is emptied first, so the result holds just the given tips;
     * otherwise each tip is added or replaces the one with its key. Returns every stored tip, not
     * only the ones passed in. The list must not be null.
     */
    public List<DBAccountHomeStreamTip> saveAccountHomeStreamTips(List<DBAccountHomeStreamTip> accountHomeStreamTips, boolean clean) {
        if (clean)
            clearAccountHomeStreamTips();
        for (DBAccountHomeStreamTip accountHomeStreamTip : accountHomeStreamTips) {
            dbService.saveAccountHomeStreamTip(accountHomeStreamTip);
        }
        return dbService.getAccountHomeStreamTips();
    }

    public List<DBAccountHomeStreamTip> getAccountHomeStreamTips() {
        return dbService.getAccountHomeStreamTips();
    }

    public DBAccountUser getAccountUser() {
        return dbService.getAccountUser();
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return dbService.getAccountUserInfo();
    }

    /**
     * Null input returns null without a database call; otherwise the result is the row read back
     * after saving, not the passed object.
     */
    public DBAccountUser saveAccountUser(DBAccountUser accountUser) {
        if (accountUser != null)
            return dbService.saveAccountUser(accountUser);
        return null;
    }

    public DBAccountUserInfo saveAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        if (accountUserInfo != null)
            return dbService.saveAccountUserInfo(accountUserInfo);
        return null;
    }

}
