/*
 * Routes the first-start setup wizard through the EULA, an optional import step, password
 * encryption and the default view, then a terminal FINISH step. Branching depends on two inputs.
 * The shared ImportState's availableEditions decides whether the import step appears in either
 * direction. The page data, cast to SetupState, gates each forward move. A null from next means
 * that no next step exists for the current data.
 */
package t3.eldanex.licensing;

import java.io.Serializable;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.PageStep;
import t3.eldanex.actions.wizard.WizardPage2;

/**
 * Steps of the first-start setup wizard: the EULA, the import from an earlier edition (only when
 * one is installed), the password encryption and the default view.
 */
enum SetupStep implements PageStep<ImportState> {
    START {
        @Override
        public WizardPage2 createPage(ImportState state, Composite parent, PageHost host) {
            return new EulaPage(state, parent, host);
        }

        @Override
        public PageStep<ImportState> next(ImportState state, Serializable data) {
            // The data must be a non-null SetupState, or the cast or the field read throws. Until
            // the EULA is accepted, no next step is offered.
            if (!((SetupState) data).eulaAccepted) {
                return null;
            }
            // For example, an empty availableEditions list skips IMPORT_SETTINGS and goes straight
            // to PASSWORD_ENCRYPTION.
            return state.availableEditions.isEmpty() ? PASSWORD_ENCRYPTION : IMPORT_SETTINGS;
        }

        @Override
        public PageStep<ImportState> previous(ImportState state, Serializable data) {
            return null;
        }
    },
    IMPORT_SETTINGS {
        @Override
        public WizardPage2 createPage(ImportState state, Composite parent, PageHost host) {
            return new ImportSettingsPage(state, parent, host);
        }

        @Override
        public PageStep<ImportState> next(ImportState state, Serializable data) {
            return PASSWORD_ENCRYPTION;
        }

        @Override
        public PageStep<ImportState> previous(ImportState state, Serializable data) {
            return START;
        }
    },
    PASSWORD_ENCRYPTION {
        @Override
        public WizardPage2 createPage(ImportState state, Composite parent, PageHost host) {
            return new PasswordEncryptionPage(state, parent, host);
        }

        @Override
        public PageStep<ImportState> next(ImportState state, Serializable data) {
            // No mode while the key store is chosen without a confirmed password.
            return ((SetupState) data).encryptionMode == null ? null : COLLECTION_VIEW;
        }

        @Override
        public PageStep<ImportState> previous(ImportState state, Serializable data) {
            // Mirrors the branch in START.next, so going back from encryption skips the import
            // page exactly when going forward did. The two checks must change together.
            return state.availableEditions.isEmpty() ? START : IMPORT_SETTINGS;
        }
    },
    COLLECTION_VIEW {
        @Override
        public WizardPage2 createPage(ImportState state, Composite parent, PageHost host) {
            return new CollectionViewPage(state, parent, host);
        }

        @Override
        public PageStep<ImportState> next(ImportState state, Serializable data) {
            // A null view yields no next step, so FINISH can be reached only after a view is
            // chosen.
            return ((SetupState) data).view == null ? null : FINISH;
        }

        @Override
        public PageStep<ImportState> previous(ImportState state, Serializable data) {
            return PASSWORD_ENCRYPTION;
        }
    },
    FINISH {
        @Override
        public WizardPage2 createPage(ImportState state, Composite parent, PageHost host) {
            return null;
        }

        @Override
        public PageStep<ImportState> next(ImportState state, Serializable data) {
            return null;
        }

        @Override
        public PageStep<ImportState> previous(ImportState state, Serializable data) {
            return null;
        }

        @Override
        public boolean isFinish() {
            return true;
        }
    };

    @Override
    public boolean isFinish() {
        return false;
    }
}
