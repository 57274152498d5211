package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil instantiates, as the data binding compiler generates
 * it: it merges the app module's mapper, which in turn names the mappers of its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.jalvofen.panda.DataBinderMapperImpl());
  }
}
