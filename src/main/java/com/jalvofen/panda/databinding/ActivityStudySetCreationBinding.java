/*
 * Holds typed references to the views of the activity_study_set_creation layout, so screen code
 * reads fields instead of calling findViewById again and again. Control runs from either inflate
 * overload, which inflates the layout and hands the root to bind, or straight into bind when the
 * hierarchy already exists. bind looks up each required child by resource id in a fixed order.
 * Only if every lookup succeeds does it pass the views positionally to the constructor, which
 * stores them in final fields. Otherwise no binding is built and bind throws, naming the first
 * missing id; getRoot then exposes the top-level FrameLayout.
 */
package com.jalvofen.panda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeImageView;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.shape.view.ShapeView;
import com.jalvofen.panda.R;
import com.jalvofen.panda.ui.view.RoundCornerImageView;
import com.yalantis.ucrop.view.UCropView;

/**
 * Every field is final and assigned once in the constructor, so a binding never changes which
 * views it points to, even if the hierarchy is later edited. Implementing ViewBinding lets generic
 * code reach the root through getRoot without knowing this type.
 */
public final class ActivityStudySetCreationBinding implements ViewBinding {
  /**
   * Top-level view of the layout. bind casts the view it is given to FrameLayout, so binding a
   * hierarchy whose root has another type fails with ClassCastException rather than with the
   * missing-view message.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView addPhotos;

  @NonNull
  public final ShapeTextView allowCamera;

  @NonNull
  public final AppCompatTextView anotherFile;

  /**
   * Typed only as View, so the lookup in bind accepts any view class under this id, and callers
   * get just the base View API.
   */
  @NonNull
  public final View bottomSystemBar;

  @NonNull
  public final FrameLayout cameraActions;

  @NonNull
  public final AppCompatImageView cameraClose;

  @NonNull
  public final ConstraintLayout cameraGrid;

  @NonNull
  public final FrameLayout cameraHeader;

  @NonNull
  public final LinearLayout cameraLayer;

  @NonNull
  public final LinearLayout cameraPermission;

  @NonNull
  public final ShapeTextView checkAgain;

  @NonNull
  public final FrameLayout contentRoot;

  @NonNull
  public final AppCompatTextView createError;

  /**
   * UCropView comes from the uCrop library. This class only locates and stores it and does no
   * configuration of the image or crop overlay.
   */
  @NonNull
  public final UCropView cropView;

  @NonNull
  public final AppCompatImageView deletePhoto;

  @NonNull
  public final View dim;

  @NonNull
  public final LinearLayout editActions;

  @NonNull
  public final ShapeTextView editCancel;

  @NonNull
  public final ShapeTextView editDone;

  @NonNull
  public final FrameLayout editInfo;

  @NonNull
  public final AppCompatTextView editPosition;

  @NonNull
  public final ShapeLinearLayout editSheet;

  /**
   * These four are Guideline fields. A Guideline is a ConstraintLayout helper that takes no space
   * and is never drawn, so these fields give anchor positions rather than visible content.
   */
  @NonNull
  public final Guideline gridBottom;

  @NonNull
  public final Guideline gridLeft;

  @NonNull
  public final Guideline gridRight;

  @NonNull
  public final Guideline gridTop;

  @NonNull
  public final AppCompatImageView importIcon;

  @NonNull
  public final AppCompatTextView importName;

  @NonNull
  public final AppCompatTextView importTitle;

  /**
   * Same object as rootView. bind does not search for it by id but casts the root itself, so
   * anything done to layoutRoot is done to the root of the whole layout.
   */
  @NonNull
  public final FrameLayout layoutRoot;

  @NonNull
  public final AppCompatEditText name;

  /**
   * Neither this RecyclerView nor photos gets an adapter or layout manager in this class; the code
   * using the binding must supply both before items can show.
   */
  @NonNull
  public final RecyclerView pages;

  @NonNull
  public final AppCompatImageView pdfClose;

  @NonNull
  public final ShapeTextView pdfContinue;

  @NonNull
  public final AppCompatImageView pdfLargeImage;

  @NonNull
  public final LinearLayout pdfLayer;

  @NonNull
  public final AppCompatTextView pdfLimit;

  @NonNull
  public final FrameLayout pdfPreview;

  @NonNull
  public final AppCompatImageView pdfPreviewClose;

  @NonNull
  public final ShapeTextView photoCount;

  @NonNull
  public final LinearLayout photoEditor;

  @NonNull
  public final ShapeTextView photoNext;

  @NonNull
  public final LinearLayout photoStack;

  @NonNull
  public final RecyclerView photos;

  /**
   * PreviewView is the CameraX preview surface. This class only stores the reference, and nothing
   * here connects it to a camera.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final AppCompatTextView progressText;

  /**
   * FlexboxLayout wraps its children onto new lines as width runs out. Only the container is
   * bound, so any children it holds get no fields here.
   */
  @NonNull
  public final FlexboxLayout purposes;

  @NonNull
  public final AppCompatTextView selectAll;

  @NonNull
  public final AppCompatTextView selectedCount;

  @NonNull
  public final AppCompatImageView shutter;

  @NonNull
  public final RoundCornerImageView stackImage;

  @NonNull
  public final ShapeTextView startGenerating;

  @NonNull
  public final ShapeImageView tutorAlbum;

  @NonNull
  public final ShapeTextView tutorConfirm;

  @NonNull
  public final LinearLayout tutorCropActions;

  @NonNull
  public final AppCompatImageView tutorCropClose;

  @NonNull
  public final LinearLayout tutorCropHeader;

  @NonNull
  public final ShapeImageView tutorFlash;

  @NonNull
  public final ShapeImageView tutorRetake;

  @NonNull
  public final ShapeImageView tutorRotate;

  @NonNull
  public final FrameLayout tutorShutter;

  @NonNull
  public final ShapeLinearLayout unknownSheet;

  @NonNull
  public final ShapeTextView uploadCancel;

  @NonNull
  public final AppCompatTextView uploadError;

  @NonNull
  public final AppCompatTextView uploadHint;

  /**
   * Typed as ShapeView rather than a text or layout class, so callers get the View API plus that
   * type's own methods and nothing more.
   */
  @NonNull
  public final ShapeView uploadProgress;

  @NonNull
  public final ShapeTextView uploadRetry;

  @NonNull
  public final ShapeLinearLayout uploadSheet;

  @NonNull
  public final ShapeFrameLayout uploadTrack;

  @NonNull
  public final AppCompatTextView viewSets;

  /**
   * Stores the views exactly as given, with no null or type checks. The arguments are positional,
   * and many share a type, such as the several AppCompatTextView and ShapeTextView parameters. Two
   * same-typed views passed in swapped order would still compile and silently bind the wrong
   * views, so the order must stay equal to the call at the end of bind.
   */
  public ActivityStudySetCreationBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView addPhotos, @NonNull ShapeTextView allowCamera,
      @NonNull AppCompatTextView anotherFile, @NonNull View bottomSystemBar,
      @NonNull FrameLayout cameraActions, @NonNull AppCompatImageView cameraClose,
      @NonNull ConstraintLayout cameraGrid, @NonNull FrameLayout cameraHeader,
      @NonNull LinearLayout cameraLayer, @NonNull LinearLayout cameraPermission,
      @NonNull ShapeTextView checkAgain, @NonNull FrameLayout contentRoot,
      @NonNull AppCompatTextView createError, @NonNull UCropView cropView,
      @NonNull AppCompatImageView deletePhoto, @NonNull View dim,
      @NonNull LinearLayout editActions, @NonNull ShapeTextView editCancel,
      @NonNull ShapeTextView editDone, @NonNull FrameLayout editInfo,
      @NonNull AppCompatTextView editPosition, @NonNull ShapeLinearLayout editSheet,
      @NonNull Guideline gridBottom, @NonNull Guideline gridLeft, @NonNull Guideline gridRight,
      @NonNull Guideline gridTop, @NonNull AppCompatImageView importIcon,
      @NonNull AppCompatTextView importName, @NonNull AppCompatTextView importTitle,
      @NonNull FrameLayout layoutRoot, @NonNull AppCompatEditText name, @NonNull RecyclerView pages,
      @NonNull AppCompatImageView pdfClose, @NonNull ShapeTextView pdfContinue,
      @NonNull AppCompatImageView pdfLargeImage, @NonNull LinearLayout pdfLayer,
      @NonNull AppCompatTextView pdfLimit, @NonNull FrameLayout pdfPreview,
      @NonNull AppCompatImageView pdfPreviewClose, @NonNull ShapeTextView photoCount,
      @NonNull LinearLayout photoEditor, @NonNull ShapeTextView photoNext,
      @NonNull LinearLayout photoStack, @NonNull RecyclerView photos,
      @NonNull PreviewView previewView, @NonNull AppCompatTextView progressText,
      @NonNull FlexboxLayout purposes, @NonNull AppCompatTextView selectAll,
      @NonNull AppCompatTextView selectedCount, @NonNull AppCompatImageView shutter,
      @NonNull RoundCornerImageView stackImage, @NonNull ShapeTextView startGenerating,
      @NonNull ShapeImageView tutorAlbum, @NonNull ShapeTextView tutorConfirm,
      @NonNull LinearLayout tutorCropActions, @NonNull AppCompatImageView tutorCropClose,
      @NonNull LinearLayout tutorCropHeader, @NonNull ShapeImageView tutorFlash,
      @NonNull ShapeImageView tutorRetake, @NonNull ShapeImageView tutorRotate,
      @NonNull FrameLayout tutorShutter, @NonNull ShapeLinearLayout unknownSheet,
      @NonNull ShapeTextView uploadCancel, @NonNull AppCompatTextView uploadError,
      @NonNull AppCompatTextView uploadHint, @NonNull ShapeView uploadProgress,
      @NonNull ShapeTextView uploadRetry, @NonNull ShapeLinearLayout uploadSheet,
      @NonNull ShapeFrameLayout uploadTrack, @NonNull AppCompatTextView viewSets) {
    // Plain field assignments. No assignment reads another field, so their order has no effect.
    this.rootView = rootView;
    this.addPhotos = addPhotos;
    this.allowCamera = allowCamera;
    this.anotherFile = anotherFile;
    this.bottomSystemBar = bottomSystemBar;
    this.cameraActions = cameraActions;
    this.cameraClose = cameraClose;
    this.cameraGrid = cameraGrid;
    this.cameraHeader = cameraHeader;
    this.cameraLayer = cameraLayer;
    this.cameraPermission = cameraPermission;
    this.checkAgain = checkAgain;
    this.contentRoot = contentRoot;
    this.createError = createError;
    this.cropView = cropView;
    this.deletePhoto = deletePhoto;
    this.dim = dim;
    this.editActions = editActions;
    this.editCancel = editCancel;
    this.editDone = editDone;
    this.editInfo = editInfo;
    this.editPosition = editPosition;
    this.editSheet = editSheet;
    this.gridBottom = gridBottom;
    this.gridLeft = gridLeft;
    this.gridRight = gridRight;
    this.gridTop = gridTop;
    this.importIcon = importIcon;
    this.importName = importName;
    this.importTitle = importTitle;
    this.layoutRoot = layoutRoot;
    this.name = name;
    this.pages = pages;
    this.pdfClose = pdfClose;
    this.pdfContinue = pdfContinue;
    this.pdfLargeImage = pdfLargeImage;
    this.pdfLayer = pdfLayer;
    this.pdfLimit = pdfLimit;
    this.pdfPreview = pdfPreview;
    this.pdfPreviewClose = pdfPreviewClose;
    this.photoCount = photoCount;
    this.photoEditor = photoEditor;
    this.photoNext = photoNext;
    this.photoStack = photoStack;
    this.photos = photos;
    this.previewView = previewView;
    this.progressText = progressText;
    this.purposes = purposes;
    this.selectAll = selectAll;
    this.selectedCount = selectedCount;
    this.shutter = shutter;
    this.stackImage = stackImage;
    this.startGenerating = startGenerating;
    this.tutorAlbum = tutorAlbum;
    this.tutorConfirm = tutorConfirm;
    this.tutorCropActions = tutorCropActions;
    this.tutorCropClose = tutorCropClose;
    this.tutorCropHeader = tutorCropHeader;
    this.tutorFlash = tutorFlash;
    this.tutorRetake = tutorRetake;
    this.tutorRotate = tutorRotate;
    this.tutorShutter = tutorShutter;
    this.unknownSheet = unknownSheet;
    this.uploadCancel = uploadCancel;
    this.uploadError = uploadError;
    this.uploadHint = uploadHint;
    this.uploadProgress = uploadProgress;
    this.uploadRetry = uploadRetry;
    this.uploadSheet = uploadSheet;
    this.uploadTrack = uploadTrack;
    this.viewSets = viewSets;
  }

  /**
   * Returns the stored FrameLayout, narrowing the View return type of ViewBinding.getRoot so
   * callers can use FrameLayout methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent. With a null parent the inflater builds no LayoutParams for the root,
   * so the layout_* attributes on the layout's root element are not applied at inflation time.
   */
  @NonNull
  public static ActivityStudySetCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and then binds. When attachToParent is true, parent must be non-null; otherwise
   * addView throws NullPointerException after inflation has already happened. Unlike
   * LayoutInflater with attach set to true, this always returns a binding for the inflated root,
   * never for the parent.
   */
  @NonNull
  public static ActivityStudySetCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the new root instead of parent. A
    // non-null parent still supplies LayoutParams built from the root's layout_* attributes.
    View root = inflater.inflate(R.layout.activity_study_set_creation, parent, false);
    if (attachToParent) {
      // The root becomes parent's last child, carrying the LayoutParams produced during inflation.
      parent.addView(root);
    }
    // All lookup and checking happens in bind, so a layout missing a required id fails at this
    // call with the NullPointerException thrown there.
    return bind(root);
  }

  /**
   * Works on any already-inflated hierarchy whose root is a FrameLayout and whose descendants
   * carry these ids. It returns a fully populated binding or throws; a partly filled binding is
   * never returned.
   */
  @NonNull
  public static ActivityStudySetCreationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by id.
    int id;
    // The labeled block lets each failed lookup skip the return with a single break, and id still
    // holds the resource id of the lookup that failed. For example, if addPhotos and allowCamera
    // are found but anotherFile is not, the break at the third check leaves id equal to
    // R.id.anotherFile, and that id's name ends up in the exception message.
    missingId: {
      id = R.id.addPhotos;
      // The lookup's result type is inferred from the local variable. A view that has this id but
      // an incompatible class therefore throws ClassCastException at this assignment instead of
      // taking the missing-view path.
      AppCompatImageView addPhotos = ViewBindings.findChildViewById(rootView, id);
      if (addPhotos == null) {
        break missingId;
      }

      id = R.id.allowCamera;
      ShapeTextView allowCamera = ViewBindings.findChildViewById(rootView, id);
      if (allowCamera == null) {
        break missingId;
      }

      id = R.id.anotherFile;
      AppCompatTextView anotherFile = ViewBindings.findChildViewById(rootView, id);
      if (anotherFile == null) {
        break missingId;
      }

      // Declared as View, so any view class carrying this id passes. Only the absence of the view
      // fails here.
      id = R.id.bottomSystemBar;
      View bottomSystemBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomSystemBar == null) {
        break missingId;
      }

      id = R.id.cameraActions;
      FrameLayout cameraActions = ViewBindings.findChildViewById(rootView, id);
      if (cameraActions == null) {
        break missingId;
      }

      id = R.id.cameraClose;
      AppCompatImageView cameraClose = ViewBindings.findChildViewById(rootView, id);
      if (cameraClose == null) {
        break missingId;
      }

      id = R.id.cameraGrid;
      ConstraintLayout cameraGrid = ViewBindings.findChildViewById(rootView, id);
      if (cameraGrid == null) {
        break missingId;
      }

      id = R.id.cameraHeader;
      FrameLayout cameraHeader = ViewBindings.findChildViewById(rootView, id);
      if (cameraHeader == null) {
        break missingId;
      }

      id = R.id.cameraLayer;
      LinearLayout cameraLayer = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayer == null) {
        break missingId;
      }

      id = R.id.cameraPermission;
      LinearLayout cameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermission == null) {
        break missingId;
      }

      id = R.id.checkAgain;
      ShapeTextView checkAgain = ViewBindings.findChildViewById(rootView, id);
      if (checkAgain == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      FrameLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.createError;
      AppCompatTextView createError = ViewBindings.findChildViewById(rootView, id);
      if (createError == null) {
        break missingId;
      }

      id = R.id.cropView;
      // The lookup checks only presence and type. uCrop state such as the loaded image is set
      // elsewhere after binding.
      UCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.deletePhoto;
      AppCompatImageView deletePhoto = ViewBindings.findChildViewById(rootView, id);
      if (deletePhoto == null) {
        break missingId;
      }

      id = R.id.dim;
      View dim = ViewBindings.findChildViewById(rootView, id);
      if (dim == null) {
        break missingId;
      }

      id = R.id.editActions;
      LinearLayout editActions = ViewBindings.findChildViewById(rootView, id);
      if (editActions == null) {
        break missingId;
      }

      id = R.id.editCancel;
      ShapeTextView editCancel = ViewBindings.findChildViewById(rootView, id);
      if (editCancel == null) {
        break missingId;
      }

      id = R.id.editDone;
      ShapeTextView editDone = ViewBindings.findChildViewById(rootView, id);
      if (editDone == null) {
        break missingId;
      }

      id = R.id.editInfo;
      FrameLayout editInfo = ViewBindings.findChildViewById(rootView, id);
      if (editInfo == null) {
        break missingId;
      }

      id = R.id.editPosition;
      AppCompatTextView editPosition = ViewBindings.findChildViewById(rootView, id);
      if (editPosition == null) {
        break missingId;
      }

      id = R.id.editSheet;
      ShapeLinearLayout editSheet = ViewBindings.findChildViewById(rootView, id);
      if (editSheet == null) {
        break missingId;
      }

      // A Guideline with this id must be present even though it draws nothing. Removing any of the
      // four from the layout makes bind throw for that id.
      id = R.id.gridBottom;
      Guideline gridBottom = ViewBindings.findChildViewById(rootView, id);
      if (gridBottom == null) {
        break missingId;
      }

      id = R.id.gridLeft;
      Guideline gridLeft = ViewBindings.findChildViewById(rootView, id);
      if (gridLeft == null) {
        break missingId;
      }

      id = R.id.gridRight;
      Guideline gridRight = ViewBindings.findChildViewById(rootView, id);
      if (gridRight == null) {
        break missingId;
      }

      id = R.id.gridTop;
      Guideline gridTop = ViewBindings.findChildViewById(rootView, id);
      if (gridTop == null) {
        break missingId;
      }

      id = R.id.importIcon;
      AppCompatImageView importIcon = ViewBindings.findChildViewById(rootView, id);
      if (importIcon == null) {
        break missingId;
      }

      id = R.id.importName;
      AppCompatTextView importName = ViewBindings.findChildViewById(rootView, id);
      if (importName == null) {
        break missingId;
      }

      id = R.id.importTitle;
      AppCompatTextView importTitle = ViewBindings.findChildViewById(rootView, id);
      if (importTitle == null) {
        break missingId;
      }

      // No lookup and no null check happen here: the root itself is cast. id is not updated, so a
      // failed cast surfaces as ClassCastException rather than as a missing-id message.
      FrameLayout layoutRoot = (FrameLayout) rootView;

      id = R.id.name;
      // Any view under this id must be an AppCompatEditText or a subclass, or the implicit cast
      // fails.
      AppCompatEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.pages;
      RecyclerView pages = ViewBindings.findChildViewById(rootView, id);
      if (pages == null) {
        break missingId;
      }

      id = R.id.pdfClose;
      AppCompatImageView pdfClose = ViewBindings.findChildViewById(rootView, id);
      if (pdfClose == null) {
        break missingId;
      }

      id = R.id.pdfContinue;
      ShapeTextView pdfContinue = ViewBindings.findChildViewById(rootView, id);
      if (pdfContinue == null) {
        break missingId;
      }

      id = R.id.pdfLargeImage;
      AppCompatImageView pdfLargeImage = ViewBindings.findChildViewById(rootView, id);
      if (pdfLargeImage == null) {
        break missingId;
      }

      id = R.id.pdfLayer;
      LinearLayout pdfLayer = ViewBindings.findChildViewById(rootView, id);
      if (pdfLayer == null) {
        break missingId;
      }

      id = R.id.pdfLimit;
      AppCompatTextView pdfLimit = ViewBindings.findChildViewById(rootView, id);
      if (pdfLimit == null) {
        break missingId;
      }

      id = R.id.pdfPreview;
      FrameLayout pdfPreview = ViewBindings.findChildViewById(rootView, id);
      if (pdfPreview == null) {
        break missingId;
      }

      id = R.id.pdfPreviewClose;
      AppCompatImageView pdfPreviewClose = ViewBindings.findChildViewById(rootView, id);
      if (pdfPreviewClose == null) {
        break missingId;
      }

      id = R.id.photoCount;
      ShapeTextView photoCount = ViewBindings.findChildViewById(rootView, id);
      if (photoCount == null) {
        break missingId;
      }

      id = R.id.photoEditor;
      LinearLayout photoEditor = ViewBindings.findChildViewById(rootView, id);
      if (photoEditor == null) {
        break missingId;
      }

      id = R.id.photoNext;
      ShapeTextView photoNext = ViewBindings.findChildViewById(rootView, id);
      if (photoNext == null) {
        break missingId;
      }

      id = R.id.photoStack;
      LinearLayout photoStack = ViewBindings.findChildViewById(rootView, id);
      if (photoStack == null) {
        break missingId;
      }

      id = R.id.photos;
      RecyclerView photos = ViewBindings.findChildViewById(rootView, id);
      if (photos == null) {
        break missingId;
      }

      id = R.id.previewView;
      // Fails like any other lookup if the layout lacks the id, even though camera features may
      // never be used on a given run.
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.progressText;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.purposes;
      FlexboxLayout purposes = ViewBindings.findChildViewById(rootView, id);
      if (purposes == null) {
        break missingId;
      }

      id = R.id.selectAll;
      AppCompatTextView selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.selectedCount;
      AppCompatTextView selectedCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedCount == null) {
        break missingId;
      }

      id = R.id.shutter;
      AppCompatImageView shutter = ViewBindings.findChildViewById(rootView, id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.stackImage;
      RoundCornerImageView stackImage = ViewBindings.findChildViewById(rootView, id);
      if (stackImage == null) {
        break missingId;
      }

      id = R.id.startGenerating;
      ShapeTextView startGenerating = ViewBindings.findChildViewById(rootView, id);
      if (startGenerating == null) {
        break missingId;
      }

      id = R.id.tutorAlbum;
      ShapeImageView tutorAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tutorAlbum == null) {
        break missingId;
      }

      id = R.id.tutorConfirm;
      ShapeTextView tutorConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tutorConfirm == null) {
        break missingId;
      }

      id = R.id.tutorCropActions;
      LinearLayout tutorCropActions = ViewBindings.findChildViewById(rootView, id);
      if (tutorCropActions == null) {
        break missingId;
      }

      id = R.id.tutorCropClose;
      AppCompatImageView tutorCropClose = ViewBindings.findChildViewById(rootView, id);
      if (tutorCropClose == null) {
        break missingId;
      }

      id = R.id.tutorCropHeader;
      LinearLayout tutorCropHeader = ViewBindings.findChildViewById(rootView, id);
      if (tutorCropHeader == null) {
        break missingId;
      }

      id = R.id.tutorFlash;
      ShapeImageView tutorFlash = ViewBindings.findChildViewById(rootView, id);
      if (tutorFlash == null) {
        break missingId;
      }

      id = R.id.tutorRetake;
      ShapeImageView tutorRetake = ViewBindings.findChildViewById(rootView, id);
      if (tutorRetake == null) {
        break missingId;
      }

      id = R.id.tutorRotate;
      ShapeImageView tutorRotate = ViewBindings.findChildViewById(rootView, id);
      if (tutorRotate == null) {
        break missingId;
      }

      id = R.id.tutorShutter;
      FrameLayout tutorShutter = ViewBindings.findChildViewById(rootView, id);
      if (tutorShutter == null) {
        break missingId;
      }

      id = R.id.unknownSheet;
      ShapeLinearLayout unknownSheet = ViewBindings.findChildViewById(rootView, id);
      if (unknownSheet == null) {
        break missingId;
      }

      id = R.id.uploadCancel;
      ShapeTextView uploadCancel = ViewBindings.findChildViewById(rootView, id);
      if (uploadCancel == null) {
        break missingId;
      }

      id = R.id.uploadError;
      AppCompatTextView uploadError = ViewBindings.findChildViewById(rootView, id);
      if (uploadError == null) {
        break missingId;
      }

      id = R.id.uploadHint;
      AppCompatTextView uploadHint = ViewBindings.findChildViewById(rootView, id);
      if (uploadHint == null) {
        break missingId;
      }

      id = R.id.uploadProgress;
      ShapeView uploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      id = R.id.uploadRetry;
      ShapeTextView uploadRetry = ViewBindings.findChildViewById(rootView, id);
      if (uploadRetry == null) {
        break missingId;
      }

      id = R.id.uploadSheet;
      ShapeLinearLayout uploadSheet = ViewBindings.findChildViewById(rootView, id);
      if (uploadSheet == null) {
        break missingId;
      }

      id = R.id.uploadTrack;
      ShapeFrameLayout uploadTrack = ViewBindings.findChildViewById(rootView, id);
      if (uploadTrack == null) {
        break missingId;
      }

      id = R.id.viewSets;
      // Last lookup. Reaching the return below means every lookup above found a view of a
      // compatible class.
      AppCompatTextView viewSets = ViewBindings.findChildViewById(rootView, id);
      if (viewSets == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. rootView is cast again here,
      // so the same object fills both the rootView and layoutRoot fields.
      return new ActivityStudySetCreationBinding((FrameLayout) rootView, addPhotos, allowCamera,
          anotherFile, bottomSystemBar, cameraActions, cameraClose, cameraGrid, cameraHeader,
          cameraLayer, cameraPermission, checkAgain, contentRoot, createError, cropView,
          deletePhoto, dim, editActions, editCancel, editDone, editInfo, editPosition, editSheet,
          gridBottom, gridLeft, gridRight, gridTop, importIcon, importName, importTitle, layoutRoot,
          name, pages, pdfClose, pdfContinue, pdfLargeImage, pdfLayer, pdfLimit, pdfPreview,
          pdfPreviewClose, photoCount, photoEditor, photoNext, photoStack, photos, previewView,
          progressText, purposes, selectAll, selectedCount, shutter, stackImage, startGenerating,
          tutorAlbum, tutorConfirm, tutorCropActions, tutorCropClose, tutorCropHeader, tutorFlash,
          tutorRetake, tutorRotate, tutorShutter, unknownSheet, uploadCancel, uploadError,
          uploadHint, uploadProgress, uploadRetry, uploadSheet, uploadTrack, viewSets);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // "package:type/entry" name, so the message names the missing view in readable form rather
    // than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers are not forced to catch it. It means
    // the hierarchy lacks a view this class requires, and no binding object is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
