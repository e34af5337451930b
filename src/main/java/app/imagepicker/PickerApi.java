/*
 * The three pick methods answer with a list of strings; retrieveLostResults takes no arguments and
 * answers with a map keyed by string.
 */
package app.imagepicker;

import java.util.List;
import java.util.Map;

/** The picker's host side: each call gets the message's arguments and answers through its result. */
public interface PickerApi {
    void pickImages(List<?> args, PickerMessages.Result<List<String>> result);

    void pickVideos(List<?> args, PickerMessages.Result<List<String>> result);

    void pickMedia(List<?> args, PickerMessages.Result<List<String>> result);

    void retrieveLostResults(PickerMessages.Result<Map<String, Object>> result);
}
