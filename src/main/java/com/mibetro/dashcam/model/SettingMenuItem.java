/*
 * Wraps one SettingMenu as a row in a settings list, fixing the row kind once at construction and
 * then carrying display options set through chained calls. Every constructor funnels into
 * convertType, which reads the menu's numeric type, its switch flag and its value labels to pick a
 * TYPE_ constant or -1. The checked constructors then throw RuntimeException when the result is
 * not the kind they require. The configuring methods (introductions, dependencies, enable flags,
 * renaming) return this, so an item can be fully set up in one expression. getMenuName later
 * combines the kind, any rename and the menu's labels into the row title.
 */
package com.mibetro.dashcam.model;

import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SettingMenuItem {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ACTION = 1;
    public static final int TYPE_BG_LINE = 2;
    public static final int TYPE_GROUP_DIVIDER = 3;
    public static final int TYPE_GROUP = 4;
    public static final int TYPE_SWITCH = 5;
    public static final int TYPE_CHOICE_ITEM = 6;
    public static final int TYPE_INVISIBLE = 7;

    public static final int TYPE_INTRODUCE = 100000;

    private SettingMenu mSettingMenu;
    private String mName;
    /**
     * Holds one of the TYPE_ constants, or -1 when convertType finds no matching kind; only the
     * constructors assign it.
     */
    private int mType = TYPE_NORMAL;
    private String mDialogDesc = "";
    /**
     * Index into the menu's getValuesDisplay() array; getMenuName reads it only for
     * TYPE_CHOICE_ITEM rows, and convertType grants that kind only when the index is in range.
     */
    private int mChoiceItemIndex;
    private boolean isEnable = true;
    private boolean enableAndShowValue;
    private Direction mDirection = Direction.NORMAL;
    private boolean switchChanged = false;
    //介绍文字
    private String mIntroduce;
    private String mStaticValueDisplay;
    /**
     * Built by addSwtichIntroduce with its first argument as the first element and its second
     * argument as the second.
     */
    private Pair<String ,String> mSwtichIntroduce;
    private boolean spacing = false;
    private boolean mInsideTheButton;
    /**
     * Target menu and value recorded by dependOn4Enable; this class only stores the pair and hands
     * it out through getDependOn4NoClick.
     */
    private Pair<SettingMenu, String> mDependOn4NoCLick;
    private Pair<SettingMenu, String> mDependOn4Display;
    private SettingMenu mDependOnSwtich4Display;
    /**
     * Stays null until the first addDependence4ActionMenu call.
     */
    private List<SettingMenu> mDependences4ActionMenu;
    private boolean mShowActionMenuDependenceValue;
    private boolean mNoClick;
    private boolean mShowDivideLine;

    public enum Direction {TOP, CENTER, BOTTOM, ROUND, NORMAL}

    public SettingMenuItem(SettingMenu settingMenu) {
        mSettingMenu = settingMenu;
        // Passing false and -1 means a type-0 menu always becomes TYPE_NORMAL here, never a switch
        // or choice item.
        mType = convertType(mSettingMenu, false, -1);
    }

    public SettingMenuItem(SettingMenu settingMenu, Direction direction) {
        this(settingMenu);
        this.mDirection = direction;
    }

    public SettingMenuItem(SettingMenu settingMenu, String dialogDesc, Direction direction) {
        this(settingMenu);
        this.mDirection = direction;
        // The description is kept only for type-0 menus; for any other type mDialogDesc keeps its
        // empty-string default.
        if (settingMenu.getType() == 0) {
            this.mDialogDesc = dialogDesc;
        }
    }

    /**
     * This constructor stores the index only when the item becomes a choice item; otherwise
     * mChoiceItemIndex stays at 0.
     */
    public SettingMenuItem(SettingMenu settingMenu, boolean isActionMenu, int choiceItemIndex) {
        mSettingMenu = settingMenu;
        mType = convertType(mSettingMenu, isActionMenu, choiceItemIndex);
        if (mType == TYPE_CHOICE_ITEM) {
            mChoiceItemIndex = choiceItemIndex;
        }
    }

    public SettingMenuItem(SettingMenu settingMenu, boolean isActionMenu) {
        this(settingMenu, isActionMenu, -1);
        // The -1 index rules out TYPE_CHOICE_ITEM, so this passes only for a type-0 menu with
        // isSwitch() and isActionMenu true; isActionMenu false yields TYPE_NORMAL and throws.
        if (mType != TYPE_SWITCH) {
            throw new RuntimeException("not a switch!  " + mType);
        }
    }

    public SettingMenuItem(SettingMenu settingMenu, int choiceItemIndex, Direction direction) {
        this(settingMenu, false, choiceItemIndex);
        this.mDirection = direction;
        // With isActionMenu false the switch branch is skipped, so the check fails whenever the
        // index falls outside the label array: with three labels, index 3 or -1 gives TYPE_NORMAL
        // and throws.
        if (mType != TYPE_CHOICE_ITEM) {
            throw new RuntimeException("not a choice item! " + mType);
        }
        this.mChoiceItemIndex = choiceItemIndex;
    }

    public SettingMenuItem(SettingMenu settingMenu, boolean isActionMenu, Direction direction) {
        this(settingMenu, isActionMenu, -1);
        this.mDirection = direction;
        // Same switch requirement as the two-argument constructor; the direction is stored first,
        // but the exception still prevents the object from being returned.
        if (mType != TYPE_SWITCH) {
            throw new RuntimeException("not a switch! " + mType);
        }
    }

    private int convertType(SettingMenu settingMenu, boolean isActionMenu, int choiceItemIndex) {
        int type = TYPE_NORMAL;
        // For type 0, a switch takes priority over a choice item, which needs a non-null label
        // array and 0 <= index < length; anything else is normal. Type 2 must equal one of the two
        // shared SettingMenu constants; other type-2 menus and unknown types give -1.
        switch (settingMenu.getType()) {
            case 0:
                if (isActionMenu && settingMenu.isSwitch()) {
                    type = TYPE_SWITCH;
                } else if (settingMenu.getValuesDisplay() != null && (choiceItemIndex >= 0 && choiceItemIndex < settingMenu.getValuesDisplay().length)) {
                    type = TYPE_CHOICE_ITEM;
                } else {
                    type = TYPE_NORMAL;
                }
                break;
            case 1:
                type = TYPE_ACTION;
                break;
            case 2:
                if (settingMenu.equals(SettingMenu.BG_LINE)) {
                    type = TYPE_BG_LINE;
                } else if (settingMenu.equals(SettingMenu.GROUP_DIVIDER)) {
                    type = TYPE_GROUP_DIVIDER;
                } else {
                    type = -1;
                }
                break;
            case 3:
                type = TYPE_GROUP;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    public SettingMenuItem setEnableAndShowValue(boolean v) {
        enableAndShowValue = v;
        return this;
    }

    public boolean isEnableAndShowValue() {
        // Both flags must be true, so setEnabled(false) hides the value even after
        // setEnableAndShowValue(true).
        return isEnable && enableAndShowValue;
    }

    public SettingMenuItem addIntroduce(String introduce) {
        this.mIntroduce = introduce;
        return this;
    }

    public SettingMenuItem setStaticValueDisplay(String v) {
        this.mStaticValueDisplay = v;
        return this;
    }

    public String getStaticValueDisplay() {
        return mStaticValueDisplay;
    }

    public SettingMenuItem addIntroduce(String introduce, boolean insideTheButton) {
        this.mIntroduce = introduce;
        this.mInsideTheButton = insideTheButton;
        return this;
    }

    public SettingMenuItem addSwtichIntroduce(String swtichOffIntroduce, String swtichOnIntroduce) {
        this.mSwtichIntroduce = new Pair<>(swtichOffIntroduce, swtichOnIntroduce);
        return this;
    }

    public boolean isInsideTheButton() {
        return this.mInsideTheButton;
    }

    public boolean isShowActionMenuDependenceValue() {
        return mShowActionMenuDependenceValue;
    }

    public void setDirection(Direction d) {
        mDirection = d;
    }

    @Nullable
    public String getIntroduce() {
        return this.mIntroduce;
    }

    public Pair<String, String> getSwtichIntroduce() {
        return mSwtichIntroduce;
    }

    public boolean isSpacing() {
        return spacing;
    }

    public SettingMenuItem dependOn4Enable(SettingMenu target, String value, boolean signing) {
        this.mDependOn4NoCLick = new Pair<>(target, value);
        // Unlike the two-argument overload, this also overwrites the flag read by isSpacing; the
        // two-argument form leaves it at its previous value.
        this.spacing = signing;
        return this;
    }

    public SettingMenuItem dependOn4Enable(SettingMenu target, String value) {
        this.mDependOn4NoCLick = new Pair<>(target, value);
        return this;
    }

    public SettingMenuItem dependOn4Display(SettingMenu target, String value) {
        this.mDependOn4Display = new Pair<>(target, value);
        return this;
    }

    public SettingMenuItem dependOnSwtich4Display(SettingMenu target) {
        // Checked before the assignment, so a rejected target leaves any earlier display
        // dependency in place.
        if (!target.isSwitch()) {
            throw new RuntimeException("not a switch!");
        }
        this.mDependOnSwtich4Display = target;
        return this;
    }

    public Pair<SettingMenu, String> getDependOn4Display() {
        return mDependOn4Display;
    }

    public SettingMenu getDependOnSwtich4Display() {
        return mDependOnSwtich4Display;
    }

    public Pair<SettingMenu, String> getDependOn4NoClick() {
        return mDependOn4NoCLick;
    }

    public SettingMenuItem addDependence4ActionMenu(SettingMenu target) {
        return addDependence4ActionMenu(target, true);
    }

    public SettingMenuItem addDependence4ActionMenu(SettingMenu target, boolean visibleValue) {
        // Created lazily, so getDependences4ActionMenu returns null until a dependency has been
        // added; duplicate targets are appended without checking.
        if (null == mDependences4ActionMenu) {
            mDependences4ActionMenu = new ArrayList<>();
        }
        mDependences4ActionMenu.add(target);
        // One flag shared by all dependencies, so the latest call wins: adding a with false and
        // then b through the one-argument overload leaves it true.
        mShowActionMenuDependenceValue = visibleValue;
        return this;
    }

    public boolean isSwitchChanged() {
        return switchChanged;
    }

    public SettingMenuItem setSwitchChanged(boolean changed) {
        this.switchChanged = changed;
        return this;
    }

    public SettingMenuItem noClick() {
        mNoClick = true;
        return this;
    }

    public boolean isNoClick() {
        return mNoClick;
    }

    public SettingMenuItem showDivideLine(boolean show) {
        mShowDivideLine = show;
        return this;
    }

    public boolean ismShowDivideLine() {
        return mShowDivideLine;
    }

    public List<SettingMenu> getDependences4ActionMenu() {
        // Returns the internal list itself, or null if nothing was added.
        return mDependences4ActionMenu;
    }

    public SettingMenuItem rename(String name) {
        mName = name;
        return this;
    }

    @Nullable
    public String getMenuName() {
        // A name set by rename takes precedence over the type-based lookup.
        if (null != mName) {
            return mName;
        }
        // Example: with labels {"Off","Low","High"} and index 1 the row is titled "Low"; a null
        // label array gives null rather than throwing.
        if (TYPE_CHOICE_ITEM == mType) {
            String[] valueDisplays = mSettingMenu.getValuesDisplay();
            return null == valueDisplays ? null : valueDisplays[mChoiceItemIndex];
        } else if (TYPE_NORMAL == mType || TYPE_ACTION == mType || TYPE_GROUP == mType || TYPE_SWITCH == mType) {
            return mSettingMenu.getNameString();
        }
        // BG_LINE, GROUP_DIVIDER and -1 rows have no title and fall through to null.
        return null;
    }


    public SettingMenu getSettingMenu() {
        return mSettingMenu;
    }

    public String getDialogDesc() {
        return mDialogDesc;
    }

    public SettingMenuItem setEnabled(boolean enable) {
        isEnable = enable;
        return this;
    }

    public boolean getEnabled() {
        return isEnable;
    }

    public int getType() {
        return mType;
    }

    public int getChoiceItemIndex() {
        return mChoiceItemIndex;
    }

    public Direction getDirection() {
        return mDirection;
    }

}
