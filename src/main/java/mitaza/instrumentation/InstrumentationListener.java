/*
 * Receives, as sets, the settings that an InstrumentationFacade adds or removes.
 */
package mitaza.instrumentation;

import java.util.Set;

import mitaza.instrumentation.settings.Setting;

public interface InstrumentationListener {
	void settingsAdded(Set<Setting> addedSettings);
	void settingsRemoved(Set<Setting> removedSettings);
}
