package ch.garmevio.safesleep.switches;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchWrapper {

    private Map<String, SwitchModel> mSwitchModelMap;

    public SwitchWrapper(Map<String, SwitchModel> switchModelMap) {
        mSwitchModelMap = switchModelMap;
    }

    /**
     * Checks the switches for sleep mode
     * (except for the ones passed as parameters).
     *
     * @param switchExceptions the switches to ignore
     * @return false as soon as one of the checked switches is not in sleep mode, true otherwise
     */
    public boolean areAllInSleepMode(String... switchExceptions) {
        // Exceptions are matched against the map keys by exact string equality; with no arguments
        // every switch is checked.
        List<String> exceptions = Arrays.asList(switchExceptions);
        for (String switchType : mSwitchModelMap.keySet()) {
            Switchable currentSwitch = mSwitchModelMap.get(switchType).getSwitchable();
            if (!exceptions.contains(switchType)) {
                // Returns false on the first checked switch not in sleep mode, so the result means
                // all of them are sleeping.
                if (!currentSwitch.isInSleepMode()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void sleepModeOn() {
        for (SwitchModel switchModel : mSwitchModelMap.values()) {
            switchModel.getSwitchable().sleepModeOn();
        }
    }

    /**
     * Only switches that were not already sleeping when the model was captured are turned back on,
     * leaving the user's own choices untouched.
     */
    public void sleepModeOff() {
        for (SwitchModel switchModel : mSwitchModelMap.values()) {
            if (!switchModel.wasPreviouslyInSleepMode()) {
                switchModel.getSwitchable().sleepModeOff();
            }
        }
    }

    public Map<String, SwitchModel> getSwitchModelMap() {
        return mSwitchModelMap;
    }

    public void setSwitchModelMap(Map<String, SwitchModel> switchModelMap) {
        mSwitchModelMap = switchModelMap;
    }

    /**
     * Each model records the switch's sleep state at creation time; sleepModeOff later relies on
     * that snapshot.
     */
    public static SwitchWrapper getDefaultSwitchWrapper() {
        Map<String, SwitchModel> switchModelMap = new HashMap<String, SwitchModel>();
        for (Map.Entry<String, Switchable> e : SwitchFactory.getAllAvailableSwitches().entrySet()) {
            // Keys come straight from the factory map, so they must match what callers pass as
            // exceptions to areAllInSleepMode.
            switchModelMap.put(e.getKey(), new SwitchModel(e.getValue(),
                    e.getValue().isInSleepMode()));
        }
        return new SwitchWrapper(switchModelMap);
    }
}
