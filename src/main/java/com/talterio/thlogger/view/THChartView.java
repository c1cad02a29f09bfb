/*
 * Draws a line chart of logged temperature readings, with an optional humidity curve, on an
 * Android View. setData copies and reverses the LoggerInfo list, averages it down to at most 1000
 * points when it is longer, picks the readings whose dates label the time axis, then asks for
 * layout and a redraw. onLayout turns those lists into pixel geometry, axis labels and point
 * spacing held in fields, and onDraw reads them through drawXY for axes, ticks and grid and
 * drawBrokenLine for alarm lines and curves. Both curves share one vertical band, each scaled to
 * its own minimum and maximum, with humidity labelled on a right-hand axis.
 */
package com.talterio.thlogger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talterio.thlogger.entity.LoggerInfo;
import com.dt.ble.lib.utils.DTUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class THChartView extends View {

    /**
     * 坐标线颜色
     */
    private int xyLineColor = Color.BLACK;
    /**
     * 坐标网格线颜色
     */
    private int gridLineColor = 0x22888888;
    /**
     * 坐标线宽度
     */
    private int xyLineWidth = dpToPx(1);
    /**
     * 曲线宽度
     */
    private int brokenLineWidth = dpToPx(1);
    /**
     * 坐标刻度文字颜色
     */
    private int xyTextColor = Color.BLACK;
    /**
     * 坐标刻度文字大小
     */
    private int xyTextSize = spToPx(8);
    /**
     * 曲线颜色
     */
    private int lineColor = Color.BLUE;

    /**
     * Color of the humidity curve, applied to linePaint just before that path is drawn.
     */
    private int lineHumidityColor = 0xFF87CEFA;

    /**
     * Color of the upper alarm line, which is drawn only when tempAbove lies within the plotted
     * temperature range.
     */
    private int lineTempAboveColor = 0xFFFF0000;

    /**
     * Color of the lower alarm line, drawn only when tempBelow lies within the plotted temperature
     * range.
     */
    private int lineTempBelowColor = 0xFF00008B;

    /**
     * 坐标的间隔距离
     */
    private float interval = dpToPx(1);
    /**
     * 背景颜色
     */
    private int bgColor = Color.TRANSPARENT;

    /**
     * Temperature for each plotted point, in reverse order of the list given to setData: either
     * raw readings or group averages.
     */
    private List<Float> xValue = new ArrayList<>();
    /**
     * Humidity per plotted point, parallel to xValue; setData fills it only when humidity is
     * supported.
     */
    private List<Float> xHumidityValue = new ArrayList<>();
    /**
     * readingDate strings for the time-axis labels: one per label, not one per point.
     */
    private List<String> xDescValue = new ArrayList<>();
    /**
     * Temperature axis labels from bottom to top, rebuilt on every onLayout pass.
     */
    private List<String> yValue = new ArrayList<>();
    /**
     * Humidity axis labels, placed at the same heights as the temperature labels.
     */
    private List<String> yHumidityValue = new ArrayList<>();

    private Paint xyPaint;
    private Paint xyTextPaint;

    private Paint linePaint;

    private Paint bgPaint;

    private int width;
    private int height;

    /**
     * 表盘原点x坐标
     */
    private int xOri;
    /**
     * Pixel y of the time axis, with room below it for a date row and a time row.
     */
    private int yOri;

    /**
     * Pixel width between the left and right label gutters, across which the points are spread.
     */
    private int xWidth;

    private float xInit;

    /**
     * After setData this holds the number of plotted points; each setData call starts it again at
     * 1000.
     */
    private int mMaxPointSize = 1000;  // 最大支持1000个点坐标, 随着数据点size变化
    /**
     * Divisor that spaces the time labels in setData and drawXY; setData's adjustments leave it at
     * 7.
     */
    private int mMaxYIndexSize = 7;     // 默认刻度数
    /**
     * Sample count after any trimming in setData; onLayout compares it with mMaxPointSize to
     * choose the point spacing.
     */
    private int mDataSize;            // 日志数据量（相关）

    /**
     * Pixel y where the minimum value is drawn, one sixth of the usable height above yOri.
     */
    private float yLineOri;

    /**
     * Pixel distance between the minimum and maximum value lines.
     */
    private float lineDrawHeight;

    private float minValue;
    /**
     * A quarter of the temperature range, used as the step between axis labels.
     */
    private float diffValue;
    private float maxValue;

    private float minHumidityValue;
    private float diffHumidityValue;
    private float maxHumidityValue;

    /**
     * Alarm thresholds. Neither setter triggers a redraw, so a new value first shows on the next
     * onDraw.
     */
    private float tempAbove = 1000; // 报警上限
    private float tempBelow = -50; // 报警下限

    /**
     * Controls the humidity curve and the right-hand axis; only setData sets it.
     */
    private boolean supportHumidity;

    public THChartView(Context context) {
        this(context, null);
    }

    public THChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers such as xyLineWidth call dpToPx, which needs getContext(); Java runs them
     * after super(...) returns, so the sizes are ready before initPaint reads them.
     */
    public THChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Each paint is created once. The drawing code later changes the colors of xyPaint and
     * linePaint, so it sets a color before each use.
     */
    private void initPaint() {
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xyLineWidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xyLineColor);
        // xy轴刻度线画笔
        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xyTextSize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xyTextColor);
        xyTextPaint.setStyle(Paint.Style.FILL);
        // 曲线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(brokenLineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        // 背景画笔
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(xyLineWidth);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Derives all geometry from the lists filled by setData, which is why setData calls
     * requestLayout. It also runs on every other layout pass, rebuilding the labels from the same
     * lists.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = getWidth();
        height = getHeight();

        yValue.clear();
        yHumidityValue.clear();

        // 先计算左右的温度显示宽度
        float leftOffset = getTextBounds("-00.00", xyTextPaint).width();
        float rightOffset = getTextBounds("000", xyTextPaint).width();

        for (int i = 0; i < xValue.size(); i++) {
            Rect rect = getTextBounds(String.valueOf(xValue.get(i)), xyTextPaint);
            if (rect.width() > leftOffset) {
                leftOffset = rect.width();
            }
        }

        for (int i = 0; i < xHumidityValue.size(); i++) {
            Rect rect = getTextBounds(String.valueOf(xHumidityValue.get(i)), xyTextPaint);
            if (rect.width() > rightOffset) {
                rightOffset = rect.width();
            }
        }

        // Height of the tallest time label; it is reserved twice below the axis, once for the date
        // row and once for the time row.
        float descHeight = 0;
        for (int i = 0; i < xDescValue.size(); i++) {
            Rect rect = getTextBounds(xDescValue.get(i), xyTextPaint);
            if (rect.height() > descHeight) {
                descHeight = rect.height();
            }
        }

        // 据左侧文字 + 相应padding的宽度, 作为y轴的x坐标
        int paddingTop = dpToPx(5);
        // Example: leftOffset 40 px at density 2.75 makes 5dp 14 px and xyLineWidth 3 px, so xOri
        // = 40 + 28 + 3 = 71.
        xOri = (int) (leftOffset + paddingTop * 2 + xyLineWidth);
        // 根据左右刻度的宽度, 在剩余的宽度中绘制折线
        int rightEdge = (int) (rightOffset + paddingTop * 2 + xyLineWidth);
        xWidth = width - xOri - rightEdge;

        // When the list is empty, minValue and maxValue keep their earlier values and no
        // temperature labels are built.
        if (xValue.size() > 0) {
            minValue = xValue.get(0);
            maxValue = xValue.get(0);
            for (int i = 0; i < xValue.size(); i++) {
                float temp = xValue.get(i);
                if (temp < minValue) {
                    minValue = temp;
                } else if (temp > maxValue) {
                    maxValue = temp;
                }
            }

            // y轴刻度值
            if (minValue == maxValue) {
                for (int i = 0; i < 7; i++) {
                    yValue.add(String.valueOf(minValue));
                }
            } else {
                // Example: min 20 and max 30 give a step of 2.5 and the labels 17.50, 20.0, 22.50,
                // 25.00, 27.50, 30.0 and 32.50. The end values use String.valueOf, so their format
                // differs from the others.
                diffValue = (maxValue - minValue) / 4;
                yValue.add(DTUtils.getDecimalFormat("#.00").format(minValue - diffValue));
                yValue.add(String.valueOf(minValue));
                yValue.add(DTUtils.getDecimalFormat("#.00").format(minValue + diffValue));
                yValue.add(DTUtils.getDecimalFormat("#.00").format(minValue + 2 * diffValue));
                yValue.add(DTUtils.getDecimalFormat("#.00").format(minValue + 3 * diffValue));
                yValue.add(String.valueOf(maxValue));
                yValue.add(DTUtils.getDecimalFormat("#.00").format(maxValue + diffValue));
            }
        }

        if (supportHumidity && xHumidityValue.size() > 0) {
            minHumidityValue = xHumidityValue.get(0);
            maxHumidityValue = xHumidityValue.get(0);
            for (int i = 0; i < xHumidityValue.size(); i++) {
                float temp = xHumidityValue.get(i);
                if (temp < minHumidityValue) {
                    minHumidityValue = temp;
                } else if (temp > maxHumidityValue) {
                    maxHumidityValue = temp;
                }
            }

            // y轴刻度值
            if (minHumidityValue == maxHumidityValue) {
                // Flat humidity data gives five identical labels, against seven for temperature.
                for (int i = 0; i < 5; i++) {
                    yHumidityValue.add(String.valueOf(minHumidityValue));
                }
            } else {
                diffHumidityValue = (maxHumidityValue - minHumidityValue) / 4;
                yHumidityValue.add(DTUtils.getDecimalFormat("#.00").format(minHumidityValue - diffHumidityValue));
                yHumidityValue.add(String.valueOf(minHumidityValue));
                yHumidityValue.add(DTUtils.getDecimalFormat("#.00").format(minHumidityValue + diffHumidityValue));
                yHumidityValue.add(DTUtils.getDecimalFormat("#.00").format(minHumidityValue + 2 * diffHumidityValue));
                yHumidityValue.add(DTUtils.getDecimalFormat("#.00").format(minHumidityValue + 3 * diffHumidityValue));
                yHumidityValue.add(String.valueOf(maxHumidityValue));
                yHumidityValue.add(DTUtils.getDecimalFormat("#.00").format(maxHumidityValue + diffHumidityValue));
            }
        }

        // N points leave N-1 gaps, e.g. 781 points across 900 px are about 1.154 px apart. One
        // point is taken as one gap, so its tick sits at the origin.
        if (mDataSize <= mMaxPointSize) {
            interval = (xWidth * 1.0f) / Math.max(mDataSize - 1, 1);
        } else {   // 如果总数据显示的点超过了平均宽度，则直接取哪些显示的点
            interval = (xWidth * 1.0f) / (mMaxPointSize - 1);
        }

        // 根据温度坐标值高度, 计算xy的原点y值
        yOri = height - (int) (paddingTop * 2 + descHeight * 2 + xyLineWidth);
        // 折线图实际区域起始y
        yLineOri = yOri - (yOri - paddingTop) * 1.0f / 6;

        // 折线图实际高度
        lineDrawHeight = (float) (yOri - paddingTop) * 2 / 3;

        xInit = xOri;

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view with bgPaint, which is transparent by default.
        canvas.drawRect(new RectF(0, 0, width, height), bgPaint);
        // 画坐标轴
        drawXY(canvas);

        // 没有数据则直接返回
        if (xValue.size() == 0) {
            return;
        }

        // 绘制图表
        drawBrokenLine(canvas);
    }

    /**
     * Maps each value v to y = yLineOri - lineDrawHeight * (v - min) / (max - min). Example: min
     * 20, max 30 and v 25 with lineDrawHeight 400 give yLineOri - 200.
     */
    private void drawBrokenLine(Canvas canvas) {
        // 画上限值
        if (tempAbove <= maxValue && tempAbove >= minValue) {
            linePaint.setColor(lineTempAboveColor);
            float lineStartEndY = yLineOri - lineDrawHeight * ((tempAbove - minValue) / (maxValue - minValue));
            canvas.drawLine(xOri, lineStartEndY, xOri + xWidth, lineStartEndY, linePaint);
        }

        // 画下限值
        if (tempBelow <= maxValue && tempBelow >= minValue) {
            linePaint.setColor(lineTempBelowColor);
            float lineStartEndY = yLineOri - lineDrawHeight * ((tempBelow - minValue) / (maxValue - minValue));
            canvas.drawLine(xOri, lineStartEndY, xOri + xWidth, lineStartEndY, linePaint);
        }

        // 画折线图
        linePaint.setColor(lineColor);
        // Point i is placed at xInit + interval * i, so averaged and raw data use the same
        // spacing.
        Path path = new Path();
        path.moveTo(xInit, (maxValue == minValue) ? yLineOri :
                yLineOri - lineDrawHeight * ((xValue.get(0) - minValue) / (maxValue - minValue)));

        for (int i = 1; i < xValue.size(); i++) {
            path.lineTo(xInit + interval * i, (maxValue == minValue) ? yLineOri :
                    yLineOri - lineDrawHeight * ((xValue.get(i) - minValue) / (maxValue - minValue)));
        }
        canvas.drawPath(path, linePaint);

        // Humidity is scaled by its own minimum and maximum, so both curves fill the same vertical
        // band.
        if (supportHumidity) {
            // 画折线图
            Path path2 = new Path();
            path2.moveTo(xInit, (maxHumidityValue == minHumidityValue) ? yLineOri :
                    yLineOri - lineDrawHeight * ((xHumidityValue.get(0) - minHumidityValue) / (maxHumidityValue - minHumidityValue)));

            for (int i = 1; i < xHumidityValue.size(); i++) {
                path2.lineTo(xInit + interval * i, (maxHumidityValue == minHumidityValue) ? yLineOri :
                        yLineOri - lineDrawHeight * ((xHumidityValue.get(i) - minHumidityValue) / (maxHumidityValue - minHumidityValue)));
            }

            // linePaint is shared, so its color changes here, after the path is built and before
            // it is drawn.
            linePaint.setColor(lineHumidityColor);
            canvas.drawPath(path2, linePaint);
        }
    }

    /**
     * 画坐标线
     */
    private void drawXY(Canvas canvas) {
        // 绘制刻度线
        int scaleLineLen = dpToPx(1);

        // y 轴温度刻度
        canvas.drawLine(xOri - (xyLineWidth / 2), 0, xOri - (xyLineWidth / 2), yOri, xyPaint);// 左上角顶点在canvas中

        // ySpace equals one sixth of yOri - paddingTop, which puts tick 1 at yLineOri and tick 5
        // at the top of the band; truncation to int can shift the ticks by a pixel or so.
        int ySpace = (int) (lineDrawHeight / 4);

        int tempTickY = yOri;

        for (int i = 0; i < yValue.size(); i++) {
            canvas.drawLine(xOri - scaleLineLen - xyLineWidth, tempTickY, xOri - xyLineWidth, tempTickY, xyPaint);

            String yString = yValue.get(i);
            Rect yRect = getTextBounds(yString, xyTextPaint);

            // Right-aligns each label 5dp left of the axis, with its baseline half a text height
            // below the tick so it looks centred on it.
            canvas.drawText(yString, 0, yString.length(), xOri - xyLineWidth - dpToPx(5) - yRect.width(), tempTickY + yRect.height() / 2, xyTextPaint);

            // 画温度线
            xyPaint.setColor(gridLineColor);
            canvas.drawLine(xOri, tempTickY, xOri + xWidth, tempTickY, xyPaint);
            xyPaint.setColor(xyLineColor);

            tempTickY = tempTickY - ySpace;
        }

        // 有湿度显示
        if (supportHumidity) {
            // The right-hand axis sits at the end of the plotting width, xOri + xWidth.
            canvas.drawLine(xOri + xWidth, 0, xOri + xWidth, yOri, xyPaint);

            int humidityTickY = yOri;
            for (int i = 0; i < yHumidityValue.size(); i++) {
                // 绘制湿度y轴线
                canvas.drawLine(xOri + xWidth + xyLineWidth, humidityTickY, xOri + xWidth + xyLineWidth + scaleLineLen, humidityTickY, xyPaint);

                String yString1 = yHumidityValue.get(i);
                Rect yRect1 = getTextBounds(yString1, xyTextPaint);

                canvas.drawText(yString1, 0, yString1.length(), xOri + xWidth + xyLineWidth + dpToPx(5), humidityTickY + yRect1.height() / 2, xyTextPaint);
                humidityTickY = humidityTickY - ySpace;
            }
        }

        // x 轴时间刻度
        canvas.drawLine(xOri, yOri + (xyLineWidth /2), xOri + xWidth, yOri + (xyLineWidth /2), xyPaint);
        // Label spacing in plotted points, matching the step setData used. Example: 1500 samples
        // become 750 points, and 750 / 7 = 107; setData took every 1500 / 7 = 214th raw sample,
        // which is every 107th point.
        int stepPointSize = 1;
        if (mMaxPointSize > mMaxYIndexSize) {
            stepPointSize = mMaxPointSize /mMaxYIndexSize;
            // 因为我们X轴标签默认7个，这里如果点数偶尔超过8个，会导致每个点都显示的情况
            if (mMaxPointSize > 8 && stepPointSize == 1) {
                stepPointSize = 2;
            }
        }

        for (int i = 0; i < xDescValue.size(); i++) {
            // x 轴时间刻度线
            canvas.drawLine(xOri + interval * i *stepPointSize, yOri + xyLineWidth, xOri + interval * i * stepPointSize, yOri + xyLineWidth + scaleLineLen, xyPaint);
            // 绘制时间刻度文字
            String xString = xDescValue.get(i);
            // Each readingDate needs a space in it. The part before the space, minus its first
            // five characters, forms the top row, and the part after it forms the second row.
            String xDate = xString.split(" ")[0].substring(5);
            String xTime = xString.split(" ")[1];

            Rect xDateRect = getTextBounds(xDate, xyTextPaint);
            Rect xTimeRect = getTextBounds(xTime, xyTextPaint);

            // Each label pair is centred horizontally on its tick.
            if (i == 0) {// 起始刻度
                canvas.drawText(xDate, 0, xDate.length(), xInit - xDateRect.width() / 2, yOri +
                        xyLineWidth + dpToPx(5) + xDateRect.height(), xyTextPaint);
                canvas.drawText(xTime, 0, xTime.length(), xInit - xTimeRect.width() / 2, yOri
                        + xyLineWidth + dpToPx(5) + xDateRect.height() + xTimeRect.height(), xyTextPaint);
            } else {
                canvas.drawText(xDate, 0, xDate.length(), xInit + interval * i *stepPointSize  - xDateRect.width() / 2, yOri +
                        xyLineWidth + dpToPx(5) + xDateRect.height(), xyTextPaint);
                canvas.drawText(xTime, 0, xTime.length(), xInit + interval * i *stepPointSize - xTimeRect.width() / 2, yOri
                        + xyLineWidth + dpToPx(5) + xDateRect.height() + xTimeRect.height(), xyTextPaint);
            }

            // 截去了坐标轴最外层
            if (i != 0) {
                xyPaint.setColor(gridLineColor);
                canvas.drawLine(xOri + interval * i * stepPointSize, yOri, xOri + interval * i * stepPointSize, dpToPx(5), xyPaint);  // 时间网格收回dpToPx(5)
                xyPaint.setColor(xyLineColor);
            }
        }
    }

    /**
     * 设置展示的折线图的数据
     */
    public void setData(List<LoggerInfo> loggerInfoList, boolean supportHumidity) {
        // reset值
        mMaxPointSize = 1000;
        mMaxYIndexSize = 7;

        // 支持湿度
        this.supportHumidity = supportHumidity;

        xValue.clear();
        xHumidityValue.clear();
        xDescValue.clear();

        // Copying keeps the caller's list unchanged when the order is reversed for plotting.
        List<LoggerInfo> tempList = new ArrayList<>(loggerInfoList);
        Collections.reverse(tempList);

        mDataSize = tempList.size();

        if (mDataSize > mMaxPointSize) {
            // 查找最适合数字
            while (mDataSize % mMaxPointSize > 10) {
                mMaxPointSize--;
            }
            // 第一种情况, 总数量超过1000个点位
            tempList = tempList.subList(0, mDataSize - mDataSize % mMaxPointSize);
            mDataSize = tempList.size();

            int xYDescStepPointSize = mDataSize / mMaxYIndexSize;        // 这是刻度线为7个时的步长
            // Samples per averaged point, at least 1; mDataSize / mMaxPointSize points come out.
            int stepPointSize = mDataSize / mMaxPointSize;              // 这是点缩放到1000个时的步长，不能大于1000个

            // 温度和湿度取平均值
            float temp = 0.0f;
            float humidity = 0.0f;
            for (int i = 0; i < mDataSize; i++) {
                LoggerInfo info = tempList.get(i);
                temp += info.temp;
                humidity += info.humidity;

                // Every group of stepPointSize samples becomes one point, averaged and rounded to
                // two decimals, e.g. 23.456 becomes 23.46. The sums restart for each group.
                if (i % stepPointSize == stepPointSize - 1) {
                    // 加起来求平均
                    xValue.add((float) Math.round(temp / stepPointSize * 100) / 100);
                    if (supportHumidity) {
                        xHumidityValue.add((float) Math.round(humidity / stepPointSize * 100) /100);
                    }
                    temp = 0.0f;
                    humidity = 0.0f;
                }

                // Labels are chosen by raw sample index, so each label shows the date of one real
                // reading.
                if (i % xYDescStepPointSize == 0) {
                    xDescValue.add(info.readingDate);
                }
            }
        } else { // 第二种情况, day 或 week这种，点数较少的情况
            // Few samples: each one is plotted as it is, without averaging.
            mMaxPointSize = mDataSize;
            // With seven samples or fewer this yields 7, so every sample gets a label.
            if (mDataSize <= mMaxYIndexSize) {
                mMaxYIndexSize = mDataSize - 1;
                mMaxYIndexSize = mMaxYIndexSize < 7 ? 7 : mMaxYIndexSize;
            }

            int stepPointSize = mDataSize / mMaxYIndexSize;        // 这是刻度线为7个时的步长

            // Example: 9 samples give 9 / 7 = 1, raised to 2, so samples 0, 2, 4, 6 and 8 get
            // labels.
            if (mDataSize > 8 && stepPointSize == 1) {
                stepPointSize = 2;
            }

            for (int i = 0; i < mDataSize; i++) {
                LoggerInfo info = tempList.get(i);
                xValue.add(info.temp);

                // The first test short-circuits, so a step of 0 (for example 5 / 7) is never used
                // as a modulus.
                if (mDataSize <= mMaxYIndexSize || i % stepPointSize == 0) {
                    xDescValue.add(info.readingDate);
                }

                if (supportHumidity) {
                    xHumidityValue.add(info.humidity);
                }
            }
        }

        // requestLayout makes onLayout rebuild the labels and spacing, and invalidate then redraws
        // the view with them.
        requestLayout();

        invalidate();
    }

    /**
     * 文字大小
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect result = new Rect();
        paint.getTextBounds(text, 0, text.length(), result);
        return result;
    }

    /**
     * Rounds half away from zero. Example: density 2.75 turns 5dp into 13.75 + 0.5 = 14.25, which
     * gives 14 px.
     */
    private int dpToPx(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f * (value >= 0 ? 1 : -1));
    }

    private int spToPx(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f * (value >= 0 ? 1 : -1));
    }

    /**
     * Only stores the value; the line moves on the next onDraw.
     */
    public void setTriggerAbove(float tempAbove) {
        this.tempAbove = tempAbove;
    }

    public void setTriggerBelow(float tempBelow) {
        this.tempBelow = tempBelow;
    }
}
