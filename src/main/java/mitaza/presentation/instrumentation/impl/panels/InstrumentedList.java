/*
 * Shows the facade's stored settings in a JList and keeps its model in step through the add and
 * remove listener callbacks. Clicking an entry asks InstrumentationSelection to select the
 * matching tree node; that panel in turn calls setSelectedSetting so the list highlights the
 * setting being edited.
 */
package mitaza.presentation.instrumentation.impl.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JScrollPane;

import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.InstrumentationListener;
import mitaza.instrumentation.settings.Setting;
import mitaza.presentation.instrumentation.impl.InstrumentedListModel;

public class InstrumentedList implements InstrumentationListener {
	private final InstrumentedListModel instrumentedListModel;
	private final JList instrumentedList;

	// Construction
	public InstrumentedList(InstrumentationFacade instrumentation,
			final InstrumentationSelection instrumentationSelection) {
		// Model
		instrumentedListModel = new InstrumentedListModel();

		// View
		instrumentedList = new JList(instrumentedListModel);

		// Controller
		MouseListener instrumentedListMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = instrumentedList.locationToIndex(e.getPoint());
				// No entry under the click, e.g. on an empty list
				if (index < 0) {
					return;
				}
				final Setting setting = instrumentedListModel.getElementAt(index);
				instrumentationSelection.showSetting(setting);
			}
		};
		instrumentedList.addMouseListener(instrumentedListMouseListener);

		// Listen to model changes
		instrumentation.addListener(this);
	}

	// Querying
	public void setSelectedSetting(Setting setting) {
		// A default setting built for an unstored node is not in the model, so the selection is
		// cleared rather than left on an unrelated entry.
		if (instrumentedListModel.contains(setting)) {
			instrumentedList.setSelectedValue(setting, true);
		} else {
			instrumentedList.clearSelection();
		}
	}

	/**
	 * These indices refer to the model, so they can be passed straight to getElementAt.
	 */
	public int[] getSelectedIndices() {
		return instrumentedList.getSelectedIndices();
	}

	public Setting getElementAt(int i) {
		return instrumentedListModel.getElementAt(i);
	}

	public int getSize() {
		return instrumentedListModel.getSize();
	}

	// Display
	public JScrollPane createPanel() {
		return new JScrollPane(instrumentedList);
	}

	// InstrumentationListener
	public void settingsAdded(Set<Setting> addedSettings) {
		instrumentedListModel.addSettings(addedSettings);
	}

	public void settingsRemoved(Set<Setting> removedSettings) {
		instrumentedListModel.removeSettings(removedSettings);
	}
}
