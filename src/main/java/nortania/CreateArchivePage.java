/*
 * Wizard page where the user names the archive to create and picks its format. The name field
 * offers the bare name and the same name inside the pack directory. Changing the type swaps the
 * old extension on the typed name for the new one. Validation resolves a relative name against the
 * base directory, stores it as the target path and rejects a file that already exists.
 * getTargetPath and getArchiveType are read once the dialog is done.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.FileDialogs;

final class CreateArchivePage extends WizardPage implements InputValidator {
	private final String archiveName;
	private final Path baseDirectory;
	private final Path packDirectory;
	/**
	 * Starts as zip, the first item of the type field; the change listener compares against it to
	 * find the extension to strip.
	 */
	private ArchiveType archiveType = ArchiveType.zip;
	private PathField archiveNameField;
	/**
	 * Set only by validate, so it is null until the name field has been validated once.
	 */
	private Path targetPath;

	public CreateArchivePage(String archiveName, Path baseDirectory, Path packDirectory, DialogOptions options) {
		super(SWT.DIALOG_TRIM | SWT.RESIZE, "fmPack", "Create archive", "Enter the path or name of the archive file and select the type of the archive.", options);
		this.archiveName = archiveName;
		this.baseDirectory = baseDirectory;
		this.packDirectory = packDirectory;
		setOkText("Pack");
		getOkAction().setLabel("Pack");
	}

	@Override
	protected @NotNull Control createContent(@NotNull Composite ancestor) {
		Composite parent = ControlUtil.createComposite(ancestor);

		archiveNameField = new PathField("Archive File", parent);
		archiveNameField.setWidthHint(30);
		{
			// The first option is the bare name and the second is the same name inside
			// packDirectory; the bare name is also passed as the initial value.
			archiveNameField.setOptions(
				Arrays.asList(archiveName, packDirectory.resolve(archiveName).toString()),
				archiveName
			);
		}

		FileChooserField fileChooserButton = new FileChooserField(FileDialogs.getDefault(), false);
		fileChooserButton.setFile(baseDirectory.toFile());
		fileChooserButton.setTarget(archiveNameField.getControl());

		ChoiceField typeField = new ChoiceField("Type", parent);
		typeField.setItems(Arrays.asList("Zip", "Tar.Gz", "7z"));
		typeField.setChangeListener(new ChoiceField.ChangeListener() {
			@Override
			public void onChange(FieldEvent e) {
				int selection = typeField.getSelectionIndex();
				ArchiveType oldType = archiveType;
				// The index follows the item order Zip, Tar.Gz, 7z; any index other than 0 or 1
				// falls to 7z.
				ArchiveType newType = selection == 0 ? ArchiveType.zip : selection == 1 ? ArchiveType.tarGz : ArchiveType.sevenZ;
				if (oldType == newType) {
					return;
				}
				archiveType = newType;

				// Replace the extension of the old type with the one of the new type.
				String archiveText = archiveNameField.getText();
				if (archiveText != null) {
					// Text that is not a valid path is left unchanged here; validate reports it.
					try {
						Path relPath = Paths.get(archiveText).getFileName();
						if (relPath != null) {
							String relText = relPath.toString();
							// Example: 'docs.zip' switched to Tar.Gz becomes 'docs.tar.gz'; a name
							// that does not end in the old extension is left alone.
							if (relText.endsWith(oldType.extension)) {
								relText = relText.substring(0, relText.length() - oldType.extension.length());
								relText += newType.extension;
								// resolveSibling keeps any directory part the user typed, so
								// '/tmp/a.zip' becomes '/tmp/a.7z'.
								relPath = Paths.get(archiveText).resolveSibling(relText);

								archiveNameField.setText(relPath.toString());
							}
						}
					} catch (InvalidPathException ignored) {
					}
				}
			}
		});

		// The page itself checks the name field, through validate below.
		getValidationManager().registerCheckingEditor(
			archiveNameField,
			this
		);

		TableGrid builder = TableGrid.create(parent);
		builder.addColumn();
		builder.addGapColumn();
		builder.addFillColumn();

		builder.addControl(archiveNameField, builder.addRow(), 0);

		builder.addGapRow();
		builder.addControl(typeField, builder.addRow(), 0);

		return parent;
	}

	@Override
	public void validate(@NotNull FieldEvent event) throws ValidationException {
		// Only the name field is checked; events from other editors pass.
		if (event == archiveNameField) {
			String archiveText = archiveNameField.getText();
			if (archiveText == null) {
				throw new ValidationException();
			}

			Path archive;
			try {
				archive = Paths.get(archiveText);
			} catch (InvalidPathException e) {
				throw new ValidationException("No valid path.");
			}
			// Example: 'x.zip' with base directory /home/u gives /home/u/x.zip.
			if (!archive.isAbsolute()) {
				archive = this.baseDirectory.resolve(archive);
			}
			// Stored before the existence check, so a path that fails because the file exists is
			// still kept as targetPath.
			this.targetPath = archive;

			if (Files.exists(archive)) {
				throw new ValidationException("Target file exists.");
			}
		}
	}

	public Path getTargetPath() {
		return targetPath;
	}

	public ArchiveType getArchiveType() {
		return archiveType;
	}
}
