/*
 * A page shown at once, without a slide: subclasses lay out and paint the items in layoutAll.
 */
package unnamed;

public abstract class ListSequencer extends Sequencer {
}
