package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bukkit API: keeps every stack a player receives.
 */
public class PlayerInventory {

	private final List<ItemStack> items = new ArrayList<ItemStack>();

	public void addItem(ItemStack... stacks) {
		items.addAll(List.of(stacks));
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
