// Stand-in for the data binding runtime (androidx.databinding), not served here: only what this app uses.
package androidx.databinding;

/**
 * The class DataBindingUtil loads by this exact name. The data binding compiler normally generates it
 * in the app module; it only registers the app's own mapper (whose collectDependencies() brings the
 * library mappers).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.brilanex.digibox.DataBinderMapperImpl());
  }
}
