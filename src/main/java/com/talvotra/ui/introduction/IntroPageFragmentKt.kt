package com.talvotra.ui.introduction
