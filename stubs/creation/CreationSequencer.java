/* Stand-in for a creation sequencer, passed only to pick the tag-9 constructor. */
package creation;

public class CreationSequencer {
}
