package androidx.databinding;

/**
 * Normally written by the data-binding compiler. DataBindingUtil instantiates this class by name;
 * without it setContentView returns no binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.jaltetix.photo.editor.generated.databinding.AppDataBinderMapper());
  }
}
