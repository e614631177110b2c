// Stand-in for NeoForge's RootCommitJournal: runs a callback once the outermost transaction that touched it commits (not the real code).
package net.neoforged.neoforge.transfer.transaction;

public class RootCommitJournal extends SnapshotJournal<Boolean> {
    private final Runnable onRootCommit;

    public RootCommitJournal(Runnable onRootCommit) {
        this.onRootCommit = onRootCommit;
    }

    @Override
    protected Boolean createSnapshot() {
        return Boolean.TRUE;
    }

    @Override
    protected void revertToSnapshot(Boolean snapshot) {
    }

    @Override
    protected void onRootCommit(Boolean originalState) {
        onRootCommit.run();
    }
}
