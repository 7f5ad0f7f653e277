package me.myfont.note.view.puzzle;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout: the view's bounds are cut by lines into areas, one picture per area.
 * <p>
 * The layout is a tree of cuts. Each cut splits one quadrilateral area in two with a line whose
 * ends sit at a ratio along two opposite edges of that area: equal ratios give a straight line
 * (grid), different ratios a slanted one. The ratios are the layout's state and change when the
 * user drags a line, so a layout object belongs to one screen at a time.
 * Subclasses describe their cuts in {@link #build()}; areas are numbered top/left first.
 */
public abstract class PuzzleLayout {

    /** A horizontal line: the area is cut into a top and a bottom part. */
    public static final int HORIZONTAL = 0;
    /** A vertical line: the area is cut into a left and a right part. */
    public static final int VERTICAL = 1;

    /** A dragged line keeps both parts of the area it cuts at least this share of it. */
    static final float MIN_RATIO = 0.12f;

    private Node root;
    private boolean built;

    /** Describes the cuts of this layout with the protected cut methods. Called once, lazily. */
    protected abstract void build();

    private void ensureBuilt() {
        if (!built) {
            built = true;
            root = new Node();
            build();
        }
    }

    public int getAreaCount() {
        ensureBuilt();
        return countLeaves(root);
    }

    /** One piece per area. */
    public int getPieceCount() {
        return getAreaCount();
    }

    /**
     * Cuts area {@code areaIndex} with a line of the given direction. For a horizontal line the
     * ends are at {@code startRatio} down the area's left edge and {@code endRatio} down its right
     * edge; for a vertical line at those ratios along its top and bottom edges. The first part
     * keeps the index, the second part takes the next one.
     */
    protected void cut(int areaIndex, int direction, float startRatio, float endRatio) {
        if (!built) {
            ensureBuilt();
        }
        List<Node> leaves = new ArrayList<>();
        collectLeaves(root, leaves);
        if (areaIndex < 0 || areaIndex >= leaves.size()) {
            throw new IllegalArgumentException("no area " + areaIndex);
        }
        Node leaf = leaves.get(areaIndex);
        leaf.direction = direction;
        leaf.start = startRatio;
        leaf.end = endRatio;
        leaf.first = new Node();
        leaf.second = new Node();
    }

    /**
     * Cuts area {@code areaIndex} into {@code weights.length} parts sized by the weights, along the
     * given direction. {@code slant} tilts each line by that share of its part (0 gives straight
     * lines); the tilt alternates from line to line. The parts take consecutive indices.
     */
    protected void cutWeighted(int areaIndex, int direction, float[] weights, float slant) {
        float remaining = 0f;
        for (float w : weights) {
            remaining += w;
        }
        int index = areaIndex;
        for (int i = 0; i < weights.length - 1; i++) {
            float ratio = weights[i] / remaining;
            float tilt = slant * Math.min(ratio, 1f - ratio);
            if (i % 2 == 1) {
                tilt = -tilt;
            }
            cut(index, direction, ratio - tilt, ratio + tilt);
            remaining -= weights[i];
            index++;
        }
    }

    /** Cuts area {@code areaIndex} into {@code parts} equal parts. */
    protected void cutEqual(int areaIndex, int direction, int parts, float slant) {
        float[] weights = new float[Math.max(1, parts)];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = 1f;
        }
        cutWeighted(areaIndex, direction, weights, slant);
    }

    /**
     * Cuts area {@code areaIndex} into rows (or columns when {@code columns} is true) sized by
     * {@code weights}, then row i into {@code counts[i]} equal parts. Example: counts {1, 2} gives one
     * picture on top and two below.
     */
    protected void cutRows(int areaIndex, int[] counts, float[] weights, boolean columns, float slant) {
        int outer = columns ? VERTICAL : HORIZONTAL;
        int inner = columns ? HORIZONTAL : VERTICAL;
        if (weights == null) {
            weights = new float[counts.length];
            for (int i = 0; i < weights.length; i++) {
                weights[i] = 1f;
            }
        }
        cutWeighted(areaIndex, outer, weights, slant);
        // From the last row up, so the indices of the rows not cut yet stay put.
        for (int i = counts.length - 1; i >= 0; i--) {
            cutEqual(areaIndex + i, inner, counts[i], (i % 2 == 0) ? -slant : slant);
        }
    }

    // ---- geometry, used by PuzzleView ----

    /** Computes the areas and the inner lines inside {@code bounds}, areas inset by the padding. */
    void compute(RectF bounds, float padding, List<Area> areas, List<Line> lines) {
        ensureBuilt();
        float[] quad = {bounds.left, bounds.top, bounds.right, bounds.top,
                bounds.right, bounds.bottom, bounds.left, bounds.bottom};
        compute(root, quad, new Node[4], padding, areas, lines);
    }

    private void compute(Node node, float[] q, Node[] edges, float padding, List<Area> areas, List<Line> lines) {
        if (node.first == null) {
            areas.add(new Area(q, edges, padding));
            return;
        }
        // q: lt(0,1) rt(2,3) rb(4,5) lb(6,7); edges: top, right, bottom, left
        if (node.direction == HORIZONTAL) {
            float p1x = lerp(q[0], q[6], node.start), p1y = lerp(q[1], q[7], node.start);
            float p2x = lerp(q[2], q[4], node.end), p2y = lerp(q[3], q[5], node.end);
            lines.add(new Line(node, p1x, p1y, p2x, p2y, q[7] - q[1], q[5] - q[3]));
            compute(node.first, new float[]{q[0], q[1], q[2], q[3], p2x, p2y, p1x, p1y},
                    new Node[]{edges[0], edges[1], node, edges[3]}, padding, areas, lines);
            compute(node.second, new float[]{p1x, p1y, p2x, p2y, q[4], q[5], q[6], q[7]},
                    new Node[]{node, edges[1], edges[2], edges[3]}, padding, areas, lines);
        } else {
            float p1x = lerp(q[0], q[2], node.start), p1y = lerp(q[1], q[3], node.start);
            float p2x = lerp(q[6], q[4], node.end), p2y = lerp(q[7], q[5], node.end);
            lines.add(new Line(node, p1x, p1y, p2x, p2y, q[2] - q[0], q[4] - q[6]));
            compute(node.first, new float[]{q[0], q[1], p1x, p1y, p2x, p2y, q[6], q[7]},
                    new Node[]{edges[0], node, edges[2], edges[3]}, padding, areas, lines);
            compute(node.second, new float[]{p1x, p1y, q[2], q[3], q[4], q[5], p2x, p2y},
                    new Node[]{edges[0], edges[1], edges[2], node}, padding, areas, lines);
        }
    }

    /**
     * Moves a line by (dx, dy) in view pixels, across its direction, as far as the limits allow:
     * each end stays between {@link #MIN_RATIO} and 1 - MIN_RATIO of the edge it sits on.
     */
    static void moveLine(Line line, float dx, float dy) {
        Node node = line.node;
        float move = node.direction == HORIZONTAL ? dy : dx;
        float d1 = line.startExtent == 0 ? 0 : move / line.startExtent;
        float d2 = line.endExtent == 0 ? 0 : move / line.endExtent;
        float k = Math.min(1f, Math.min(limit(node.start, d1), limit(node.end, d2)));
        node.start += d1 * k;
        node.end += d2 * k;
    }

    private static float limit(float t, float d) {
        if (d > 0) {
            return Math.max(0f, (1f - MIN_RATIO - t) / d);
        } else if (d < 0) {
            return Math.max(0f, (MIN_RATIO - t) / d);
        }
        return 1f;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static int countLeaves(Node node) {
        return node.first == null ? 1 : countLeaves(node.first) + countLeaves(node.second);
    }

    private static void collectLeaves(Node node, List<Node> out) {
        if (node.first == null) {
            out.add(node);
        } else {
            collectLeaves(node.first, out);
            collectLeaves(node.second, out);
        }
    }

    /** A cut (inner node) or an area (leaf). */
    static final class Node {
        int direction;
        float start;
        float end;
        Node first;
        Node second;
    }

    /** An inner line in view pixels, with the lengths of the two edges its ends move along. */
    static final class Line {
        final Node node;
        final float startX, startY, endX, endY;
        final float startExtent, endExtent;

        Line(Node node, float startX, float startY, float endX, float endY, float startExtent, float endExtent) {
            this.node = node;
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.startExtent = startExtent;
            this.endExtent = endExtent;
        }

        boolean isHorizontal() {
            return node.direction == HORIZONTAL;
        }

        /** Distance from a point to this segment. */
        float distanceTo(float x, float y) {
            float vx = endX - startX, vy = endY - startY;
            float len2 = vx * vx + vy * vy;
            float t = len2 == 0 ? 0 : ((x - startX) * vx + (y - startY) * vy) / len2;
            t = Math.max(0f, Math.min(1f, t));
            float px = startX + vx * t - x, py = startY + vy * t - y;
            return (float) Math.sqrt(px * px + py * py);
        }
    }

    /** An area: its quadrilateral (lt, rt, rb, lb) and the same inset by the padding. */
    static final class Area {
        /** The lines on its top, right, bottom and left edges; null for the outer border. */
        final Node[] edges;
        final float[] raw;
        final float[] inset;
        final Path path = new Path();
        final RectF bounds = new RectF();

        Area(float[] quad, Node[] edges, float padding) {
            this.raw = quad;
            this.edges = edges;
            this.inset = padding > 0 ? insetQuad(quad, edges, padding) : quad.clone();
            path.moveTo(inset[0], inset[1]);
            for (int i = 1; i < 4; i++) {
                path.lineTo(inset[i * 2], inset[i * 2 + 1]);
            }
            path.close();
            bounds.set(Math.min(Math.min(inset[0], inset[2]), Math.min(inset[4], inset[6])),
                    Math.min(Math.min(inset[1], inset[3]), Math.min(inset[5], inset[7])),
                    Math.max(Math.max(inset[0], inset[2]), Math.max(inset[4], inset[6])),
                    Math.max(Math.max(inset[1], inset[3]), Math.max(inset[5], inset[7])));
        }

        /** True if the point is inside the inset quadrilateral (corners go clockwise on screen). */
        boolean contains(float x, float y) {
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                float ex = inset[j * 2] - inset[i * 2], ey = inset[j * 2 + 1] - inset[i * 2 + 1];
                float px = x - inset[i * 2], py = y - inset[i * 2 + 1];
                if (ex * py - ey * px < 0) {
                    return false;
                }
            }
            return true;
        }

        /** Middle of edge i (top, right, bottom, left) of the inset quadrilateral. */
        float[] edgeMiddle(int i) {
            int j = (i + 1) % 4;
            return new float[]{(inset[i * 2] + inset[j * 2]) / 2f, (inset[i * 2 + 1] + inset[j * 2 + 1]) / 2f};
        }

        /** Each edge moves inwards: the outer border by the padding, inner lines by half of it. */
        private static float[] insetQuad(float[] q, Node[] edges, float padding) {
            // edge i runs from corner i to corner i+1; its offset line is point (ox, oy) plus t * (dx, dy)
            float[] ox = new float[4], oy = new float[4], dx = new float[4], dy = new float[4];
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                float ex = q[j * 2] - q[i * 2], ey = q[j * 2 + 1] - q[i * 2 + 1];
                float len = (float) Math.sqrt(ex * ex + ey * ey);
                float d = edges[i] == null ? padding : padding / 2f;
                float nx = len == 0 ? 0 : -ey / len, ny = len == 0 ? 0 : ex / len;
                ox[i] = q[i * 2] + nx * d;
                oy[i] = q[i * 2 + 1] + ny * d;
                dx[i] = ex;
                dy[i] = ey;
            }
            float[] out = new float[8];
            for (int i = 0; i < 4; i++) {
                int p = (i + 3) % 4; // corner i joins edge p and edge i
                float den = dx[p] * dy[i] - dy[p] * dx[i];
                if (Math.abs(den) < 1e-6f) {
                    out[i * 2] = ox[i];
                    out[i * 2 + 1] = oy[i];
                } else {
                    float t = ((ox[i] - ox[p]) * dy[i] - (oy[i] - oy[p]) * dx[i]) / den;
                    out[i * 2] = ox[p] + dx[p] * t;
                    out[i * 2 + 1] = oy[p] + dy[p] * t;
                }
            }
            return out;
        }
    }
}
