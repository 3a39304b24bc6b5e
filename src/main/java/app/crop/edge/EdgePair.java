package app.crop.edge;

/**
 * Neither edge is checked, so null or a repeated edge is accepted.
 */
public class EdgePair {
    public CropEdge first;
    public CropEdge second;

    /**
     * Create a pair of edges representing a resize handle.
     *
     * @param first  first edge
     * @param second second edge
     */
    public EdgePair(CropEdge first, CropEdge second) {
        this.first = first;
        this.second = second;
    }
}
