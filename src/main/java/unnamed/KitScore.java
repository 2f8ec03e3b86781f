package unnamed;

/**
 * Marks the object that hands a score-server request to KitHttpManager.init.
 */
public interface KitScore {
}
