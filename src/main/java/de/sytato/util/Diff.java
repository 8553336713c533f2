/*
 * Holds the outcome of a text diff as an array of blocks that a subclass stores in result. Each
 * block records an x range and a y range, and its subclass marks it as common or differing.
 */
package de.sytato.util;

/**
 * text diff algorithm Abstract Baseclass.
 */
public abstract class Diff {
    /**
     * the result of the algorithm
     */
    protected Block[] result;

    public Block[] getBlocks() {
        return result;
    }

    public boolean isEqual() {
        // Two texts count as equal only when the whole result is one common block; result must be
        // set by a subclass before this or getBlocks is used.
        return result.length == 1 && result[0] instanceof CommonBlock;
    }

    public class Block {
        public int x1, x2, y1, y2, len;

        public Block() {
            x1 = 0;
            y1 = 0;
            x2 = 0;
            y2 = 0;
            len = 0;
        }

        public Block(int x1, int x2, int y1, int y2) {
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
            // len comes from the x range alone; y1 and y2 do not affect it.
            this.len = x2 - x1;
        }
    }

    public class CommonBlock extends Block {
        public CommonBlock() {
        }

        public CommonBlock(int x1, int x2, int y1, int y2) {
            super(x1, x2, y1, y2);
        }
    }

    public class DiffBlock extends Block {
        public DiffBlock(int x1, int x2, int y1, int y2) {
            super(x1, x2, y1, y2);
        }
    }
}
