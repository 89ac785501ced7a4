/*
 * Read-only source of wheel items: an item string by zero-based index, the count, and a maximum
 * length.
 */
package com.common.view.wheel.widget.views;

public interface WheelAdapter {
    // 索引从0开始
    String getItem(int index);

    // 返回条目数量
    int getItemsCount();

    // 返回最大长度 (即能显示完全的字符串最大个数)
    int getMaximumLength();
}
