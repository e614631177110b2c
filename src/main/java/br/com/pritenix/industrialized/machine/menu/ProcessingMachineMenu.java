/*
 * Declares the page ids, button ids and slot coordinates that processing-machine menus share, plus
 * accessors for synced data and the current page.
 */
package br.com.pritenix.industrialized.machine.menu;

public interface ProcessingMachineMenu {
    int PAGE_MAIN = 0;
    int PAGE_ENERGY = 1;
    int PAGE_ITEMS = 2;
    int PAGE_MODULES = 30;
    int TOGGLE_OVERCLOCK = 3;
    int ENERGY_SIDE_BUTTON_START = 10;
    int DISABLE_ALL_ENERGY = 16;
    int ITEM_SIDE_BUTTON_START = 20;
    int DISABLE_ALL_ITEMS = 26;

    int PROCESS_Y = 46;
    int INVENTORY_X = 8;
    int INVENTORY_Y = 104;
    int FIRST_GENERIC_X = 44;
    int SECOND_GENERIC_X = 70;
    int SPECIALIZATION_X = 124;
    int MODULE_Y = 42;

    int data(int index);
    int configurationPage();
    void setClientConfigurationPage(int page);

    /**
     * The player inventory shows only on the main and modules pages.
     */
    static boolean showsInventory(int page) {
        return page == PAGE_MAIN || page == PAGE_MODULES;
    }
}
