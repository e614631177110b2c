/*
 * Builds resource identifiers under this mod's one fixed namespace, so every path given to id gets
 * the same namespace.
 */
package br.com.pritenix.industrialized;

import net.minecraft.resources.Identifier;

public final class IndustrializedContentIds {
	public static final String MOD_ID = "arcane_realms_industrialized";

	private IndustrializedContentIds() {}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
