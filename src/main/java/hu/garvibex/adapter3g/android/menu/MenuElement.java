/*
 * Describes one navigation menu entry: an id from MenuItemIds, a display title, and a normal and a
 * selected drawable. Only the title can change after construction.
 */
package hu.garvibex.adapter3g.android.menu;

import android.graphics.drawable.Drawable;

public class MenuElement {

    private MenuElement.MenuItemIds menuItemId;
    private String title;
    private Drawable image;
    private Drawable selectImage;

    public MenuElement(MenuElement.MenuItemIds menuItemId, String title, Drawable image, Drawable selectImage ) {
        this.menuItemId = menuItemId;
        this.title = title;
        this.image = image;
        this.selectImage = selectImage;
    }

    public MenuElement.MenuItemIds getMenuItemId() {
        return menuItemId;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getImage() {
        return image;
    }

    public Drawable getSelectImage() {
        return selectImage;
    }

    /**
     * Only the menu id is printed, not the title or the images.
     */
    @Override
    public String toString() {
        return "MenuElement{" +
                "menuItemId=" + menuItemId +
                '\'' +
                '}';
    }

    /**
     * Declaration order fixes the ordinals, from MENU_MAINSCREEN as 0 to MENU_IP_CAMERA_TEST as 6.
     */
    public enum MenuItemIds {
        MENU_MAINSCREEN,
        MENU_ADD_3GADAPTER,
        MENU_DEVICE_SETTINGS,
        MENU_APPSETTINGS,
        MENU_HELPER,
        MENU_CONTACT,
        MENU_IP_CAMERA_TEST,
    }
}
