package drawable;

/**
 * Hands RoundRectPathBuilder the object that collects the shadow steps of the outline it builds
 * (a shape.ShadowShapeDrawable).
 */
public final class PathCollectionHolder {
    public final Object collector;

    public PathCollectionHolder(Object collector) {
        this.collector = collector;
    }
}
