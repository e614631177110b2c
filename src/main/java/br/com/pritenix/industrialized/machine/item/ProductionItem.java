/*
 * Holds a role string fixed at construction and returns it from role(); beyond that it behaves as
 * a plain Item.
 */
package br.com.pritenix.industrialized.machine.item;

import net.minecraft.world.item.Item;

/**
 * Molds ("reusable") and worker-less kits ("kit") that production recipes name as tools or parts.
 */
public final class ProductionItem extends Item {
    private final String role;

    public ProductionItem(Properties properties, String role) {
        super(properties);
        this.role = role;
    }

    public String role() {
        return role;
    }
}
