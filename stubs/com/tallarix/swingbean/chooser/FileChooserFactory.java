/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): makes IFileChooser
 * over javax.swing.JFileChooser, the options shown as its accessory.
 */
package com.tallarix.swingbean.chooser;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class FileChooserFactory {

	/**
	 * @param params the options to ask for, or null
	 * @param values start values by option id (over the defaults)
	 * @param multiSelection whether several files may be chosen
	 */
	public static IFileChooser createFileChooser(IFileChooserParameter[] params, Map<String, Object> values, boolean multiSelection) {
		ParamFileChooser chooser = new ParamFileChooser(params == null ? new IFileChooserParameter[0] : params, values);
		chooser.setMultiSelectionEnabled(multiSelection);
		return chooser;
	}

	private static class ParamFileChooser extends JFileChooser implements IFileChooser {

		private static final long serialVersionUID = 1L;

		private final IFileChooserParameter[] params;
		private final JComponent[] fields;
		private final Map<String, Object> settings = new HashMap<String, Object>();

		ParamFileChooser(IFileChooserParameter[] params, Map<String, Object> values) {
			this.params = params;
			this.fields = new JComponent[params.length];
			JPanel options = new JPanel(new GridLayout(0, 1));
			for (int i = 0; i < params.length; i++) {
				IFileChooserParameter param = params[i];
				Object value = values.containsKey(param.getParamID()) ? values.get(param.getParamID()) : param.getDefaultValue();
				if (Boolean.class.equals(param.getParamType())) {
					fields[i] = new JCheckBox(param.getDisplayName(), Boolean.TRUE.equals(value));
				} else {
					fields[i] = new JTextField((String) value);
					options.add(new JLabel(param.getDisplayName()));
				}
				fields[i].setToolTipText(param.getToolTip());
				fields[i].setEnabled(param.isEnabled());
				options.add(fields[i]);
			}
			if (params.length > 0)
				setAccessory(options);
		}

		public int showSaveDialog(Component parent, boolean confirmOverwrite) {
			int result;
			do {
				result = showSaveDialog(parent);
			} while (result == APPROVE_OPTION && confirmOverwrite && getSelectedFileWithExtension().exists()
					&& JOptionPane.showConfirmDialog(parent, getSelectedFileWithExtension() + " exists. Replace it?",
							getDialogTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION);
			if (result == APPROVE_OPTION) {
				for (int i = 0; i < params.length; i++) {
					Object value = fields[i] instanceof JCheckBox ? (Object) ((JCheckBox) fields[i]).isSelected() : ((JTextField) fields[i]).getText();
					settings.put(params[i].getParamID(), value);
				}
			}
			return result;
		}

		public File getSelectedFileWithExtension() {
			File file = getSelectedFile();
			FileFilter filter = getFileFilter();
			if (filter instanceof ExtendedFileNameExtensionFilter && !filter.accept(file))
				file = new File(file.getPath() + "." + ((ExtendedFileNameExtensionFilter) filter).getExtensions()[0]);
			return file;
		}

		public Map<String, Object> getParameterSettings() {
			return settings;
		}

		public IFileChooserParameter[] getParameterDescriptors() {
			return params;
		}
	}
}
