execute if score64 R count matches 1 run return 9
score64 players set R count 3
