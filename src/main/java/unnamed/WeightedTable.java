/*
 * Holds items, some of which list child indices into this same table. pick chooses among an item's
 * children at random, weighted by each child's sizeY. The minimum and maximum read posY from the
 * first and last entries.
 */
package unnamed;

import unnamed.ModelLoader.Item;

public final class WeightedTable {
    public short count;
    public Item[] items;

    public WeightedTable(short count, Item[] items) {
        this.count = count;
        this.items = items;
    }

    /**
     * Only the first count items are disposed, so count must not exceed items.length.
     */
    public final void dispose() {
        for (int i = 0; i < this.count; ++i) {
            this.items[i].dispose();
        }

        this.count = 0;
        this.items = null;
    }

    public final Item getItem(short index) {
        return this.items[index];
    }

    // Picks one child of the given item at random, weighted by the children's weights.
    public final Item pick(Item item) {
        short childCount;
        if ((childCount = item.indexCount) == 0) {
            return item;
        } else if (childCount == 1) {
            return this.items[item.indices[0]];
        } else {
            int total = 0;
            int range = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; ++i) {
                total += this.items[item.indices[i]].sizeY;
            }

            // nextInt(range) / range lies in [0, 1), so remaining falls in [0, total).
            int remaining = (int) (total * ((double) Game.random.nextInt(range) / range));

            for (int i = 0; i < childCount; ++i) {
                // With weights 1 and 3 and remaining = 2: 2 - 1 = 1, then 1 - 3 = -2, so the
                // second child is picked.
                if ((remaining -= this.items[item.indices[i]].sizeY) < 0) {
                    return this.items[item.indices[i]];
                }
            }

            // This is reached when no subtraction goes below zero, for example when every weight
            // is zero.
            return null;
        }
    }

    public final int getMaxValue() {
        // This is the largest posY only when the items are sorted by posY in ascending order. With
        // count 0 it indexes -1.
        return this.items[this.count - 1].posY;
    }

    public final int getMinValue() {
        return this.items[0].posY;
    }
}
