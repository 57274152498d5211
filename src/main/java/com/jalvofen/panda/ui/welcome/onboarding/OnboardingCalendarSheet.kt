/*
 * Shows a full-height bottom-sheet calendar for picking a date and returns the choice to the
 * parent fragment manager as an ISO-8601 string under RESULT_KEY and DATE_KEY. show() opens one
 * sheet per fragment manager, and onViewCreated wires the buttons and the seven-column day grid
 * before observing OnboardingCalendarViewModel. Each state emission goes through render(), which
 * sets the month title, the navigation labels and the confirm text, then hands the state and its
 * day cells to DaysAdapter. A tapped day goes back to the view model through select(), and confirm
 * sends the selected date and dismisses the sheet.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.content.res.Resources
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogOnboardingCalendarBinding
import com.jalvofen.panda.databinding.ItemOnboardingCalendarDayBinding
import com.jalvofen.panda.ui.main.home.HomeBottomSheet
import java.text.DateFormatSymbols
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.WeekFields

class OnboardingCalendarSheet : HomeBottomSheet<DialogOnboardingCalendarBinding>() {
  private val viewModel by viewModels<OnboardingCalendarViewModel>()
  private lateinit var adapter: DaysAdapter
  override val heightFraction: Float = MATCH_PARENT_FRACTION
  /**
   * Read once from the system configuration when the sheet is built. The same value orders both
   * the weekday headers and the day cells, so the two rows stay aligned.
   */
  private val firstWeekday: DayOfWeek = WeekFields
    .of(Resources.getSystem().configuration.locales[0])
    .firstDayOfWeek

  override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DialogOnboardingCalendarBinding =
    DialogOnboardingCalendarBinding.inflate(inflater, container, false)

  override fun onStart() {
    super.onStart()
    // Dragging is turned off, so a swipe down cannot dismiss the sheet.
    dialog?.window?.setDimAmount(DIM_AMOUNT)
    (dialog as? BottomSheetDialog)?.behavior?.isDraggable = false
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    binding.close.setOnClickListener { dismiss() }
    binding.previous.setOnClickListener { viewModel.moveMonth(-1) }
    binding.next.setOnClickListener { viewModel.moveMonth(1) }
    // The adapter is created before the observer is registered on the next lines, because render()
    // calls adapter.updateDays and the lateinit field must be set by then.
    adapter = DaysAdapter { viewModel.select(it) }
    binding.days.layoutManager = GridLayoutManager(requireContext(), DAYS_PER_WEEK)
    binding.days.adapter = adapter
    addWeekdayHeaders()
    viewModel.state.observe(viewLifecycleOwner) { render(it) }
    binding.confirm.setOnClickListener {
      // Confirm does nothing until there is a state with a selected date.
      val state = viewModel.state.value ?: return@setOnClickListener
      val selected = state.selectedDate ?: return@setOnClickListener
      parentFragmentManager.setFragmentResult(
        RESULT_KEY,
        bundleOf(DATE_KEY to selected.toString()),
      )
      dismiss()
    }
  }

  private fun addWeekdayHeaders() {
    val locale = resources.configuration.locales[0]
    val symbols = DateFormatSymbols(locale).shortWeekdays
    // Example: with a Monday first weekday (value 1), index 0 gives 1 % 7 + 1 = 2, which is Monday
    // in shortWeekdays. With Sunday (value 7), index 0 gives 7 % 7 + 1 = 1.
    repeat(DAYS_PER_WEEK) { index ->
      // shortWeekdays is indexed 1..7 starting at Sunday; DayOfWeek.value is 1..7 starting at Monday
      val dayIndex = firstWeekday.plus(index.toLong()).value % DAYS_PER_WEEK + 1
      val dayView = ShapeTextView(requireContext())
      // Zero width with weight 1 splits the row evenly into seven, matching the grid columns
      // below.
      dayView.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
      dayView.gravity = Gravity.CENTER
      dayView.text = symbols[dayIndex]
      dayView.textSize = WEEKDAY_TEXT_SIZE
      dayView.typeface = ResourcesCompat.getFont(dayView.context, R.font.inter_semibold)
      dayView.setTextColor(ContextCompat.getColor(dayView.context, R.color.color_text_tertiary))
      dayView.includeFontPadding = false
      binding.weekdays.addView(dayView)
    }
  }

  private fun render(state: OnboardingCalendarState) {
    val locale = resources.configuration.locales[0]
    binding.month.text = state.displayedMonth
      .atDay(1)
      .format(DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, "MMMMyyyy"), locale))
    // Each arrow's content description names the month it leads to, using the same locale pattern
    // as the title.
    binding.previous.contentDescription = state.displayedMonth
      .minusMonths(1)
      .atDay(1)
      .format(DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, "MMMMyyyy"), locale))
    binding.next.contentDescription = state.displayedMonth
      .plusMonths(1)
      .atDay(1)
      .format(DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, "MMMMyyyy"), locale))
    // Only going back can be disabled here; the next button stays enabled.
    binding.previous.isEnabled = state.canMoveBack
    binding.previous.alpha = if (state.canMoveBack) 1f else DISABLED_ALPHA
    // The label puts the selected date in the locale's best month-and-day pattern.
    binding.confirm.text =
      getString(
        R.string.ob_onboarding_exam_date_calendar_confirm,
        state.selectedDate.format(
          DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, "MMMd"), locale),
        ),
      )
    // The adapter treats null entries in this list as blank cells.
    adapter.updateDays(state, state.days(firstWeekday))
  }

  private class DaysAdapter(
    private val onSelect: (LocalDate) -> Unit,
  ) : RecyclerView.Adapter<DaysAdapter.Holder>() {
    private var state: OnboardingCalendarState? = null
    private var days: List<LocalDate?> = emptyList()

    fun updateDays(state: OnboardingCalendarState, days: List<LocalDate?>) {
      this.state = state
      this.days = days
      // Every cell is rebound because selection and today styling depend on the state, not only on
      // the dates.
      notifyDataSetChanged()
    }

    override fun getItemCount(): Int = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
      val binding = ItemOnboardingCalendarDayBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false,
      )
      return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
      // Nothing is bound before the first updateDays call, and the item count is zero until then
      // anyway.
      val state = state ?: return
      val date = days[position]
      with(holder.binding) {
        // INVISIBLE, unlike GONE, keeps the blank cell's slot, so later dates stay under the right
        // weekday.
        root.visibility = if (date == null) View.INVISIBLE else View.VISIBLE
        if (date == null) {
          // Holders are recycled, so a click listener left from an earlier date must be cleared.
          root.setOnClickListener(null)
          return
        }
        val isSelected = date == state.selectedDate
        val isToday = date == state.today
        // Dates before minimumDate are shown disabled.
        root.isEnabled = date >= state.minimumDate
        root.contentDescription = date.format(
          DateTimeFormatter
            .ofLocalizedDate(FormatStyle.FULL)
            .withLocale(root.resources.configuration.locales[0]),
        )
        root.setOnClickListener { onSelect(date) }
        dayNumber.text = date.dayOfMonth.toString()
        // Selected takes priority over today. For example, if today is also the selected date, it
        // gets white text on a brand fill and no outline.
        dayNumber.setTextColor(
          ContextCompat.getColor(
            root.context,
            when {
              isSelected -> android.R.color.white
              isToday -> R.color.ob_brand
              else -> R.color.color_text_primary
            },
          ),
        )
        // The outline is about 1dp, truncated to whole pixels (density 2.75 gives 2px), and only
        // an unselected today cell gets it.
        dayNumber.shapeDrawableBuilder
          .setSolidColor(
            ContextCompat.getColor(
              root.context,
              if (isSelected) R.color.ob_brand else android.R.color.transparent,
            ),
          ).setStrokeSize(
            if (isToday && !isSelected) root.resources.displayMetrics.density.toInt() else 0,
          )
          .intoBackground()
      }
    }

    class Holder(
      val binding: ItemOnboardingCalendarDayBinding,
    ) : RecyclerView.ViewHolder(binding.root)
  }

  companion object {
    /**
     * The parent listens for RESULT_KEY and reads the date string stored under DATE_KEY.
     */
    const val RESULT_KEY = "onboardingCalendarResult"
    const val DATE_KEY = "date"
    private const val TAG = "onboardingCalendar"
    private const val ARG_INITIAL_DATE = "initialDate"
    private const val MATCH_PARENT_FRACTION = 1f
    private const val DAYS_PER_WEEK = 7
    private const val DIM_AMOUNT = 0.5f
    private const val DISABLED_ALPHA = 0.35f
    private const val WEEKDAY_TEXT_SIZE = 10f

    fun show(manager: FragmentManager, initialDate: String?) {
      // Does nothing after the state is saved, or when a sheet with TAG already exists. showNow
      // commits at once, so a second rapid call already finds the first sheet.
      if (manager.isStateSaved || manager.findFragmentByTag(TAG) != null) return
      OnboardingCalendarSheet()
        .apply { arguments = bundleOf(ARG_INITIAL_DATE to initialDate) }
        .showNow(manager, TAG)
    }
  }
}
